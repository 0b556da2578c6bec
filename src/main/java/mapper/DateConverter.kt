/*
 * Stores an AdZone as its ordinal and reads it back by index.
 */
package mapper

import app.model.AdZone

/** Zone to and from its ordinal. */
class DateConverter {
    fun fromAdZone(view: AdZone): Int = view.ordinal

    fun toAdZone(value: Int): AdZone = AdZone.values()[value]
}
