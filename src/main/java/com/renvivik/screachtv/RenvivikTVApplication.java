package com.renvivik.screachtv;

import app.di.KoinStartup;

import app.messaging.MqttService;

import h7.c_2;
import h7.d_2;
import h7.e_2;

import java.util.Objects;

import n9.a_2;

import r1.b_2;

import y2.f_2;

/**
 * Resolved at most once under a synchronized lazy; the first getValue call runs ServiceResolver.
 */
public final class RenvivikTVApplication extends b_2 implements a_2 {
    public final c_2 lazyService = d_2.a(e_2.SYNCHRONIZED, new ServiceResolver(this, null, null));

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            KoinStartup androidConfig = new KoinStartup(this);
            // The check and assignment share r0.c_2.a with MainActivity.onDestroy, so a second
            // start throws until that method clears r0.c_2.b.
            synchronized (r0.c_2.a) {
                m9.d_2 koinApplication = new m9.d_2(null);
                if (r0.c_2.b != null) {
                    throw new f_2("A Koin Application has already been started", 1);
                }
                r0.c_2.b = koinApplication.a;
                androidConfig.b(koinApplication);
            }
            // resolve the lazily injected service right away
            Objects.requireNonNull((MqttService) lazyService.getValue());
        } catch (Throwable thrown) {
            // Checked throwables pass through unchanged instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public m9.b_2 b() {
        return a_2.a_3.a(this);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
