/*
 * Checks the store's reducer as a pure function: each case feeds one action to `reduce` along with
 * the state the store held when it was built, then compares the result with a `copy` of that
 * state. The first test covers the actions that set a single field, and an action the reducer
 * leaves alone. The second registers a player from its shadow and then resets it. Only the fields
 * named in each `copy` may differ from the initial state.
 */
package app.store.flow

import app.model.AdZone
import app.model.DeviceRotation
import app.model.RegistrationState
import app.model.ScreenMode
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.renvivik.screachtv.injectables.messaging.payloads.BroadcastConfiguration
import com.renvivik.screachtv.injectables.messaging.payloads.PlayerShadow
import com.renvivik.screachtv.injectables.messaging.payloads.RenvivikChannel
import com.renvivik.screachtv.injectables.messaging.payloads.ViewsChannels
import com.renvivik.screachtv.store.GetShadowAcceptedAction
import com.renvivik.screachtv.store.InflateChannelAction
import com.renvivik.screachtv.store.ResetAction
import com.renvivik.screachtv.store.SetConnectionStatusAction
import com.renvivik.screachtv.store.SetDownloadProgressAction
import com.renvivik.screachtv.store.SetDownloadingAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * Built on the Robolectric application for each test instance, so every test starts from a new
     * store.
     */
    private val store = Store(RuntimeEnvironment.getApplication())
    /**
     * Captured before any action runs, so it is the baseline that every expected state is copied
     * from, and the value `ResetAction` must bring back.
     */
    private val initial = store.stateStore.value
    private val main = RenvivikChannel("c1", "Main", null)
    private val banner = RenvivikChannel("c3", "Banner", null)

    @After
    fun tearDown() = stopKoin()

    @Test
    fun reducerSetsWhatEachActionCarries() {
        assertEquals(initial.copy(connectionStatus = AWSIotMqttClientStatus.Connected),
            store.reduce(initial, SetConnectionStatusAction(AWSIotMqttClientStatus.Connected)))
        assertEquals(initial.copy(isDownloading = true), store.reduce(initial, SetDownloadingAction(true)))
        assertEquals(initial.copy(progress = 42), store.reduce(initial, SetDownloadProgressAction(42)))
        // `UpdateStateAction` carries the version string and sets only `version`.
        assertEquals(initial.copy(version = ""), store.reduce(initial, UpdateStateAction("")))
        // channel inflation is work beyond the state
        assertSame(initial, store.reduce(initial, InflateChannelAction(AdZone.MAIN, main)))
    }

    @Test
    fun shadowRegistersWithItsBroadcastAndResetRestoresTheInitialState() {
        // A broadcast with its main and banner channels set and no promo channel; the reducer
        // turns this configuration into the layout, orientation and captions flag asserted below.
        val shadow = PlayerShadow("p1", "Lobby", BroadcastConfiguration(1, 3, true, ViewsChannels(main, null, banner)), 0)

        val registered = store.reduce(initial, GetShadowAcceptedAction(shadow))

        assertEquals(
            initial.copy(
                name = "Lobby", layout = ScreenMode.MULTI_SCREEN, orientation = DeviceRotation.PORTRAIT_ACW,
                closedCaptions = true, main = main, promo = null, banner = banner,
                playerStatus = RegistrationState.REGISTERED, shadowSyncronised = true,
            ),
            registered
        )
        // Reset from a fully registered state must equal the initial state in every field,
        // including the ones the shadow set.
        assertEquals(initial, store.reduce(registered, ResetAction()))
    }
}
