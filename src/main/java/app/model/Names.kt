/*
 * Compile-time aliases: MediaView and MediaZone are AdZone, and PackState and ItemState are
 * Validity.
 */
package app.model

// Other names the callers use for the zone and the row state.
typealias MediaView = AdZone
typealias MediaZone = AdZone
typealias PackState = Validity
typealias ItemState = Validity
