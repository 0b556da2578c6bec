/*
 * Robolectric tests that each check one small helper against an expected value worked out
 * independently, such as Kotlin's own split, a position computed from layout plus offset, or
 * colours composited from the theme. Every test builds its objects fresh. The only shared state is
 * the themed context, which JUnit creates anew for each test method, so the tests can run in any
 * order.
 */
package fragments

import android.R.attr.state_checked
import android.R.attr.state_enabled
import android.animation.ValueAnimator
import android.app.Application
import android.graphics.Color
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import androidx.core.graphics.ColorUtils
import app.classnames.ClassNameCache
import app.layout.behavior.AppBarAnimatorListener
import app.layout.behavior.ViewOffsetHelper
import app.text.regex.RegexMatchSequence
import autofill.PlaceholderKey
import clients.EventfulClient
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.shape.MaterialShapeDrawable
import com.renvivik.screachtv.R
import event.ConnectionEvent
import event.ConnectionListener
import event.EventSource
import kotlin.jvm.internal.ClassReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import radiobutton.MaterialRadioButton
import random.ThreadLocalRandomSource

/** The library fragments' own logic. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryFragmentsTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light)

    /**
     * Feeds RegexMatchSequence a finder that reports the next match at or after from as its start
     * and length, or null when none is left, then cuts the input at the ranges the sequence
     * yields.
     */
    private fun split(input: String, pattern: String, limit: Int): List<String> {
        val regex = Regex(pattern)
        val matches = RegexMatchSequence(input, 0, limit) { text, from ->
            regex.find(text, from)?.let { it.range.first to it.value.length }
        }
        return matches.map { input.substring(it) }.toList()
    }

    @Test
    fun regexMatchSequenceSplitsLikeKotlinSplit() {
        // With limit 0 every piece is kept, so the empty piece between the two commas appears: a,
        // b, empty, c.
        assertEquals("a,b,,c".split(","), split("a,b,,c", ",", 0))
        // With a limit the last range takes the rest of the input.
        assertEquals(listOf("a", "b,,c"), split("a,b,,c", ",", 2))
        // An empty match is stepped over, so the ranges end in an empty one instead of looping.
        assertEquals(listOf("", "a", "b", ""), split("ab", "", 0))
    }

    @Test
    fun viewOffsetHelperMovesViewToItsTargetWhereverItIs() {
        val view = View(context)
        view.layout(5, 10, 55, 60)
        val helper = ViewOffsetHelper(view)
        helper.layoutTop = 10
        helper.layoutLeft = 5
        helper.topAndBottomOffset = 7
        helper.leftAndRightOffset = -3
        // Moving the view 40 pixels down after the offsets are set checks that applyOffsets works
        // from wherever the view now is. The expected top is layoutTop plus offset, 10 + 7 = 17,
        // and the expected left is 5 − 3 = 2. The second call must change nothing, and the
        // unchanged height of 50 (10 to 60) shows the view is moved, not resized.
        view.offsetTopAndBottom(40)
        helper.applyOffsets()
        helper.applyOffsets()
        assertEquals(17, view.top)
        assertEquals(2, view.left)
        assertEquals(50, view.height)
    }

    /**
     * resolveAttribute with resolveRefs true follows references, so data holds the colour itself;
     * assertTrue fails the test if the theme lacks the attribute.
     */
    private fun themeColor(attr: Int): Int {
        val value = TypedValue()
        assertTrue(context.theme.resolveAttribute(attr, value, true))
        return value.data
    }

    /**
     * Expected tint: the overlay's own alpha scaled by the emphasis, drawn over the background. An
     * opaque overlay at 0.54 gets alpha round(255 × 0.54) = 138.
     */
    private fun layer(background: Int, overlay: Int, alpha: Float) =
        ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * alpha)), background)

    @Test
    fun materialRadioButtonThemeTintForCheckedAndDisabledStates() {
        val button = MaterialRadioButton(context, null)
        button.setUseMaterialThemeColors(true)
        val tint = button.buttonTintList!!
        val activated = themeColor(R.attr.colorControlActivated)
        val onSurface = themeColor(R.attr.colorOnSurface)
        val surface = themeColor(R.attr.colorSurface)
        assertEquals(layer(surface, activated, 1f), tint.getColorForState(intArrayOf(state_enabled, state_checked), 0))
        // Unchecked but enabled uses onSurface at 0.54; any state without state_enabled, checked
        // or not, uses 0.38.
        assertEquals(layer(surface, onSurface, 0.54f), tint.getColorForState(intArrayOf(state_enabled), 0))
        assertEquals(layer(surface, onSurface, 0.38f), tint.getColorForState(intArrayOf(state_checked), 0))
        assertEquals(layer(surface, onSurface, 0.38f), tint.getColorForState(intArrayOf(), 0))
        button.setUseMaterialThemeColors(false)
        assertEquals(null, button.buttonTintList)
    }

    /**
     * Records each elevation it is given instead of applying it, so the test can see exactly what
     * the listener passed.
     */
    private class Elevations : MaterialShapeDrawable() {
        val seen = mutableListOf<Float>()
        override fun setElevation(elevation: Float) {
            seen += elevation
        }
    }

    @Test
    fun appBarAnimatorListenerPassesTheElevationToBothDrawables() {
        val appBar = AppBarLayout(context)
        val foreground = Elevations()
        val drawable = Elevations()
        appBar.statusBarForeground = foreground
        val animator = ValueAnimator.ofFloat(0f, 1f)
        // A null interpolator makes the animator linear, so fraction 0.25 gives the value 0.25;
        // the default accelerate-decelerate curve would give a different value.
        animator.interpolator = null
        animator.setCurrentFraction(0.25f)
        AppBarAnimatorListener(appBar, drawable).onAnimationUpdate(animator)
        assertEquals(listOf(0.25f), drawable.seen)
        assertEquals(listOf(0.25f), foreground.seen)
    }

    @Test
    fun threadLocalRandomSourceStaysInItsRange() {
        // A fresh source is used for each draw. Over 200 draws both 3 and 4 must appear, and 5,
        // the exclusive bound, must never appear.
        val values = (1..200).map { ThreadLocalRandomSource().nextInt(3, 5) }.toSet()
        assertEquals(setOf(3, 4), values)
    }

    @Test
    fun classNameCacheGivesJvmNamesAndKeepsThem() {
        val entry = Map.Entry::class as ClassReference
        assertEquals("java.util.Map\$Entry", ClassNameCache.cachedName(entry))
        // The lookup uses a second, equal reference rather than the same object, so the cache must
        // match keys by equality.
        assertEquals("java.util.Map\$Entry", ClassNameCache.nameCache[Map.Entry::class as ClassReference])
    }

    @Test
    fun socketClientHandsItsListenersTheReplyCodeAndMessage() {
        val client = object : EventfulClient() {}.apply { events = EventSource(this) }
        val seen = mutableListOf<ConnectionEvent>()
        client.events.listeners.listeners += object : ConnectionListener {
            override fun protocolCommandSent(args: ConnectionEvent) {}
            override fun protocolReplyReceived(args: ConnectionEvent) { seen += args }
        }
        client.fireReplyReceived(421, "closing")
        assertEquals(listOf(421 to "closing"), seen.map { it.replyCode to it.message })
    }

    @Test
    fun placeholderKeysHashAlike() {
        // Two keys built alike must be equal and have equal hash codes for the set to keep only
        // one.
        assertEquals(1, hashSetOf(PlaceholderKey(), PlaceholderKey()).size)
    }
}
