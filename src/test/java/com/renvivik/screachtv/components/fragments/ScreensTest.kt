/*
 * Drives the home, player and enrolment screens by writing straight into the store's state flow,
 * with no back-end. `start` puts the state in place before the activity is built, so the first
 * render already sees it. `update` changes the state afterwards and runs the main looper so that
 * observers react before the assertions. Timed behaviour is stepped through Robolectric's looper
 * clock: the five-second hand-off from home to player, and the 30-second offline alert. Other
 * tests check that the screens and their child zone fragments come back after the activity is
 * recreated, stopped or started anew.
 */
package com.renvivik.screachtv.components.fragments

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.model.RegistrationState
import app.model.ScreenMode
import app.store.flow.Store
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.renvivik.screachtv.R
import com.renvivik.screachtv.components.MainActivity
import com.renvivik.screachtv.store.AppState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Home and player screens driven by the store's state, without a back-end. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest : KoinComponent {
    /**
     * Resolved lazily from the global Koin context on first use, which is the first `update`
     * inside `start`, before any activity exists.
     */
    private val store: Store by inject()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var navController: NavController

    @After
    fun tearDown() = stopKoin()

    /**
     * Applies `change` to the current state and idles the main looper so that collectors on the
     * main thread have handled the new value before the caller asserts.
     */
    private fun update(change: AppState.() -> AppState) {
        store.stateStore.value = store.stateStore.value.change()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun start(state: AppState.() -> AppState) {
        update(state)
        // `setup()` takes the activity through create, start, post-create, resume and visible in
        // one call.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        // Read after the looper idles so the nav host has its graph and its first destination.
        navController = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    }

    @Test
    fun homeShowsTheNameThenOpensThePlayerAfterItsFiveSecondProgress() {
        // frames follow the clock, so the progress takes its five seconds
        ShadowChoreographer.setPaused(true)
        // Registered, connected and synchronised, which keeps the app on home with the name shown
        // before the progress hands over.
        start { copy(playerStatus = RegistrationState.REGISTERED, connectionStatus = AWSIotMqttClientStatus.Connected,
            shadowSyncronised = true, name = "Lobby") }

        val name = activity.findViewById<TextView>(R.id.deviceName)
        assertEquals("Lobby", name.text.toString())
        assertEquals(View.VISIBLE, name.visibility)
        assertEquals(R.id.home, navController.currentDestination?.id)

        // in steps, as the frames come
        fun advance(ms: Int) = repeat(ms / 50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        advance(4500)
        assertEquals(R.id.home, navController.currentDestination?.id)
        // 4.5 s plus 1 s makes 5.5 s, so the switch to the player is pinned between those two
        // times.
        advance(1000)
        assertEquals(R.id.player, navController.currentDestination?.id)
    }

    @Test
    fun playerLaysOutOneZoneOrThreeAndFlagsBeingOffline() {
        // Multi-screen while the connection status keeps its initial value, so the offline
        // notification is expected.
        start { copy(playerStatus = RegistrationState.REGISTERED, layout = ScreenMode.MULTI_SCREEN) }
        navController.navigate(R.id.action_home_to_player)
        shadowOf(Looper.getMainLooper()).idle()
        // The player fragment is the nav host's primary navigation fragment; its zones are child
        // fragments tagged by zone name.
        val player = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!
        fun zones() = player.childFragmentManager.fragments.map { it.tag }.toSet()
        // The width share comes from the `ConstraintLayout` params of the view that holds the MAIN
        // zone's fragment view.
        fun mainWidth() = (player.childFragmentManager.findFragmentByTag("MAIN")!!.requireView().parent as View)
            .layoutParams.let { (it as ConstraintLayout.LayoutParams).matchConstraintPercentWidth }

        assertEquals(setOf("MAIN", "PROMO", "BANNER"), zones())
        assertEquals(0.75f, mainWidth())
        assertNotNull(activity.findViewById(R.id.offline_notification))

        // One update changes the layout to a single zone and marks the device connected, and the
        // notification goes away.
        update { copy(layout = ScreenMode.FULL_SCREEN, connectionStatus = AWSIotMqttClientStatus.Connected) }
        assertEquals(setOf("MAIN"), zones())
        assertEquals(1f, mainWidth())
        assertNull(activity.findViewById(R.id.offline_notification))
        // The same fragment object stays resumed, so the relayout is done in place and the
        // fragment is not replaced.
        assertTrue(player.isResumed)
    }

    @Test
    fun playerShowsItsZoneAgainWhenTheActivityIsMadeAgainForAConfigurationChange() {
        start { copy(playerStatus = RegistrationState.REGISTERED, connectionStatus = AWSIotMqttClientStatus.Connected) }
        navController.navigate(R.id.action_home_to_player)
        shadowOf(Looper.getMainLooper()).idle()

        // Recreation builds a new activity, so the nav host is looked up again through
        // `controller.get()`.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.player, host.navController.currentDestination?.id)
        val main = host.childFragmentManager.primaryNavigationFragment!!.childFragmentManager.findFragmentByTag("MAIN")!!
        assertTrue(main.requireView().isAttachedToWindow)

        // sent to the background and back: the zone comes again
        controller.pause().stop().saveInstanceState(Bundle()).start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        val again = host.childFragmentManager.primaryNavigationFragment!!.childFragmentManager.findFragmentByTag("MAIN")!!
        assertTrue(again.requireView().isAttachedToWindow)
    }

    @Test
    fun anActivityOpenedAgainAfterTheFirstEndedStillGetsItsServices() {
        // `{ this }` leaves the state as it is, so the device is still unregistered.
        start { this }
        activity.finish()
        // The first activity is finished and destroyed fully before a second one is built over the
        // same Koin context.
        controller.pause().stop().destroy()
        // Landing on enrolment shows that the second activity resolved its dependencies and
        // navigated normally.
        start { this }
        assertEquals(R.id.enrollment, navController.currentDestination?.id)
    }

    @Test
    fun enrolmentShowsTheOfflineAlertAfterThirtySecondsOnTheViewItHasThen() {
        start { this }
        // the player opened meanwhile leaves at once for an unregistered device: the screen's view is made again
        navController.navigate(R.id.player)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.enrollment, navController.currentDestination?.id)
        fun alert() = activity.findViewById<TextView>(R.id.offline_alert_description).visibility

        // Looper time, not wall time: after 29 s the alert is still hidden, and after 31 s in
        // total it is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertEquals(View.GONE, alert())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, alert())
    }
}
