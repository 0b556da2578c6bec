package com.renvivik.screachtv.components;

import android.os.Bundle;
import android.view.WindowManager;

import com.renvivik.screachtv.R;

import androidx.appcompat.app.AppCompatActivity;

import app.di.KoinStartup;

import org.koin.core.Koin;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;

public final class MainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onDestroy stops Koin when the activity ends; an activity made again in the same process starts it again
        synchronized (GlobalContext.INSTANCE) {
            if (GlobalContext.INSTANCE.getOrNull() == null) {
                KoinApplication koinApplication = KoinApplication.Companion.init();
                GlobalContext.INSTANCE.startKoin(koinApplication);
                new KoinStartup(getApplication()).start(koinApplication);
            }
        }
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Renvivik);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onDestroy() {
        // shut down the global Koin instance, unless the activity is made again for a configuration change
        synchronized (GlobalContext.INSTANCE) {
            // Uses the same lock as the start in RenvivikTVApplication.onCreate and in onCreate.
            Koin koin = GlobalContext.INSTANCE.getOrNull();
            if (koin != null && !isChangingConfigurations()) {
                GlobalContext.INSTANCE.stopKoin();
            }
        }

        super.onDestroy();
    }
}
