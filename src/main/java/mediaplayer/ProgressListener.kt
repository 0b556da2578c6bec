/*
 * Navigates from the home screen to the player when the watched animation ends, using the
 * controller found from the view; navigate throws if the current destination lacks that action.
 */
package mediaplayer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.navigation.findNavController
import com.renvivik.screachtv.R

/** Opens the player from the home screen once the timeout progress has run to its end. */
class ProgressListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.findNavController().navigate(R.id.action_home_to_player)
    }
}
