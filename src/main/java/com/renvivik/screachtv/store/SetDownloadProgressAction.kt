/*
 * Action with a download percentage, which the worker sends as a rounded 0 to 100 value.
 */
package com.renvivik.screachtv.store

import androidx.annotation.Keep

import statestore.Action

@Keep
data class SetDownloadProgressAction(val progress: Int) : Action
