package app.util

/** Log tag of the receiver: its class's simple name. */
val Any.logTag: String
    get() = this::class.java.simpleName
