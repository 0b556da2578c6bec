package com.renvivik.screachtv.store

import androidx.annotation.Keep

import com.renvivik.screachtv.injectables.messaging.payloads.RenvivikChannel

import statestore.Action

import app.model.AdZone

/**
 * Inflates the provided channel on the specified AdZone.
 *
 * @see(Action)
 */
@Keep
data class InflateChannelAction(val view: AdZone, val channel: RenvivikChannel) : Action
