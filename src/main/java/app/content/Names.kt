/*
 * Compile-time aliases only: ViewRecord and ViewIdentity are both VersionStamp, so values pass
 * freely between those names.
 */
package app.content

// Other names the callers use for the entities; each is the one entity class.
typealias Cursor = MediaPackCursor
typealias MediaPack = Pack
typealias ViewRecord = VersionStamp
typealias ViewIdentity = VersionStamp
