/*
 * Declaration order is the stored order: VERBOSE is stored as 0 and ERROR as 4.
 */
package app.logging

/** Severity of a log entry; its ordinal is the level stored in the log table. */
enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
}
