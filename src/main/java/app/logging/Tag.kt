package app.logging

/** Log tag of the receiver: its class's simple name. */
val Any.TAG: String
    get() = this::class.java.simpleName
