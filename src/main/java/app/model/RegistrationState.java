/*
 * Four registration states, unknown, unregistered, enrolled and registered, declared in that
 * order, plus a companion instance with no members.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum RegistrationState {
    UNKNOWN,
    UNREGISTERED,
    ENROLLED,
    REGISTERED;

    public static final RegistrationStateCompanion Companion = new RegistrationStateCompanion(null);

    public static final class RegistrationStateCompanion {
        public RegistrationStateCompanion(final DefaultConstructorMarker defaultConstructorMarker) {

        }
    }
}
