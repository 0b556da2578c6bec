package utils

/** Log tag of the receiver: its class's simple name. */
val Any.tag: String
    get() = this::class.java.simpleName
