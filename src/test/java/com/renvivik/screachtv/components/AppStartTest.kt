package com.renvivik.screachtv.components

import android.os.Looper
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import backend.Backend
import com.renvivik.screachtv.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app started as on a device (the Application, then MainActivity) against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : KoinComponent {
    /**
     * The back-end lives for the whole class: it is started once before any test and stopped after
     * all of them.
     */
    companion object {
        private lateinit var backend: Backend

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = Backend.start(File("stubs/data"))
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    // stopping Koin disconnects its MQTT client
    @After
    fun tearDown() = stopKoin()

    @Test
    fun homeComesFirstThenTheEnrolmentScreenShowsTheStandInsCode() {
        // Only created and started, not yet resumed, so the theme and the header are checked
        // before navigation begins.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start()
        val activity = controller.get()
        assertEquals(R.style.Theme_Renvivik, shadowOf(activity).callGetThemeResId())
        assertNotNull(activity.findViewById(R.id.deviceHeader))

        controller.resume()
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val deadline = System.currentTimeMillis() + 30_000
        fun code() = activity.findViewById<TextView>(R.id.registerCode)?.text?.toString().orEmpty()
        // Loops until both the destination is the enrolment screen and its code view has text;
        // either one alone is not enough.
        while (navController.currentDestination?.id != R.id.enrollment || code().isEmpty()) {
            check(System.currentTimeMillis() < deadline) { "no enrolment code shown" }
            Thread.sleep(20)
            // The sleep lets real background threads progress, and idling then runs whatever they
            // posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle()
        }

        // the operator's claim of the shown code finds the player that enrolled
        assertTrue(backend.claim(code()))
    }
}
