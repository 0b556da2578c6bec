/*
 * Registers the app's singletons in the Koin application and then enqueues background work. start
 * must run inside Koin's start block, because androidContext has to be set before any definition
 * that calls androidContext() is resolved. The singles are created on first request, so Store, the
 * MQTT service, the logger, the enrolment API and the database are not built here.
 */
package app.di

import android.app.Application
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.api.EnrollApi
import app.api.HttpEnrollApi
import app.logging.Logger
import app.messaging.MqttService
import app.store.flow.Store
import com.renvivik.screachtv.database.AppRoomDatabase
import com.renvivik.screachtv.workers.NetworkSpeedTestWorker
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.module.dsl.onClose
import org.koin.core.module.dsl.withOptions
import org.koin.dsl.module

/**
 * The app's start inside the Koin start: the Android context and the modules for everything injected, then
 * WorkManager (no InitializationProvider starts it) and the network speed test, which nothing else starts.
 */
class KoinStartup(private val application: Application) {

    fun start(koinApplication: KoinApplication) {
        koinApplication.androidContext(application)
        koinApplication.modules(module {
            single { Store(androidContext()) }
            // a stop of Koin ends its connection, so a later start has the client id to itself
            single { MqttService() } withOptions { onClose { it?.disconnect() } }
            single { Logger(application) }
            single<EnrollApi> { HttpEnrollApi(androidContext()) }
            // This hands back the companion's shared instance, so Koin and direct getInstance
            // callers hold the same database.
            single { AppRoomDatabase.getInstance(androidContext()) }
        })

        // once per process: an Application made again in the same process (tests) finds it started
        if (!WorkManager.isInitialized()) WorkManager.initialize(application, Configuration.Builder().build())
        // Unlike the initialisation, this runs on every call, so each start in a process queues
        // another speed test.
        WorkManager.getInstance(application).enqueue(OneTimeWorkRequest.from(NetworkSpeedTestWorker::class.java))
    }
}
