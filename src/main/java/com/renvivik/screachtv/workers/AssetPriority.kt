/*
 * Pairs an asset with a rank; the worker downloads lower ranks first.
 */
package com.renvivik.screachtv.workers

import androidx.annotation.Keep

import app.content.Asset

@Keep
data class AssetPriority(val asset: Asset, val priority: Int)
