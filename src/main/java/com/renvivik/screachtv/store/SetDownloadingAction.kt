/*
 * Action that the worker sends with true when downloads are queued and false when it stops.
 */
package com.renvivik.screachtv.store

import androidx.annotation.Keep

import statestore.Action

@Keep
data class SetDownloadingAction(val isDownloading: Boolean) : Action
