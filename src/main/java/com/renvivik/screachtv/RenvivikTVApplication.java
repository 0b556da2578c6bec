/*
 * Starts the Koin dependency container once per process when the application is created, then
 * resolves the MQTT service at once, so it exists before any activity runs. The mqttService field
 * is a synchronized lazy value whose factory is a ServiceResolver bound to this component, so it
 * must not be read before Koin is started. Any failure, checked or not, leaves onCreate unwrapped
 * through rethrow.
 */
package com.renvivik.screachtv;

import app.di.KoinStartup;

import app.messaging.MqttService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import java.util.Objects;

import org.koin.core.Koin;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;

import org.koin.core.component.KoinComponent;

import android.app.Application;

import org.koin.core.error.KoinAppAlreadyStartedException;

public final class RenvivikTVApplication extends Application implements KoinComponent {
    /**
     * SYNCHRONIZED mode makes concurrent first reads build the value only once; ServiceResolver
     * ignores the two null arguments.
     */
    public final Lazy<Object> mqttService = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ServiceResolver(this, null, null));

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            KoinStartup koinStartup = new KoinStartup(this);
            // The check and the start share GlobalContext's lock with MainActivity.onDestroy, so a second
            // start throws until that method stops Koin.
            synchronized (GlobalContext.INSTANCE) {
                // koinStartup.start is applied to this object only after it is registered in
                // GlobalContext.
                KoinApplication koinApplication = KoinApplication.Companion.init();
                if (GlobalContext.INSTANCE.getOrNull() != null) {
                    throw new KoinAppAlreadyStartedException("A Koin Application has already been started");
                }
                GlobalContext.INSTANCE.startKoin(koinApplication);
                koinStartup.start(koinApplication);
            }
            // resolve the lazily injected service right away
            Objects.requireNonNull((MqttService) mqttService.getValue());
        } catch (Throwable thrown) {
            // rethrow never returns; the throw here only lets the catch block end without falling
            // through.
            throw rethrow(thrown);
        }
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this cast does no check and the caught object is thrown unchanged; no
        // RuntimeException is ever returned.
        throw (T) thrown;
    }
}
