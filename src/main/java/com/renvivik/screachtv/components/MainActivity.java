package com.renvivik.screachtv.components;

import android.os.Bundle;

import com.renvivik.screachtv.R;

import e.h_2;

public final class MainActivity extends h_2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // keep the screen on
        getWindow().addFlags(128);
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Renvivik);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onDestroy() {
        // shut down the global Koin instance
        synchronized (r0.c_2.a) {
            // Uses the same lock as the start in RenvivikTVApplication.onCreate. r0.c_2.b is
            // cleared even when it was already null, so a later start passes its check.
            m9.b_2 koin = r0.c_2.b;
            if (koin != null) {
                koin.a();
            }

            r0.c_2.b = null;
        }

        super.onDestroy();
    }
}
