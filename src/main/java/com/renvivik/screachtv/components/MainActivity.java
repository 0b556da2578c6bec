package com.renvivik.screachtv.components;

import android.os.Bundle;

import com.renvivik.screachtv.R;

import androidx.appcompat.app.AppCompatActivity;

import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;

public final class MainActivity extends AppCompatActivity {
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
        synchronized (GlobalContext.INSTANCE) {
            // Uses the same lock as the start in RenvivikTVApplication.onCreate. r0.c_2.b is
            // cleared even when it was already null, so a later start passes its check.
            Koin koin = GlobalContext.INSTANCE.getOrNull();
            if (koin != null) {
                GlobalContext.INSTANCE.stopKoin();
            }
        }

        super.onDestroy();
    }
}
