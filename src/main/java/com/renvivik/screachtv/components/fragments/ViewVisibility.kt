/*
 * Sets visibility and then, since focus defaults to true, asks for focus even when hiding.
 */
package com.renvivik.screachtv.components.fragments

import android.view.View
import androidx.core.view.isVisible

/** Shows or hides the view; with [focus] it then asks for the focus. */
fun View.setVisible(visible: Boolean, focus: Boolean = true) {
    isVisible = visible
    if (focus) requestFocus()
}
