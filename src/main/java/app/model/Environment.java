/*
 * Names four environments. The companion's fromString maps a name to a constant by exact,
 * case-sensitive comparison with STAGING, DEVELOP and LOCAL in turn, so "staging" or null gives
 * PRODUCTION.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

public enum Environment {
    PRODUCTION,
    STAGING,
    DEVELOP,
    LOCAL;

    public static final EnvironmentCompanion Companion = new EnvironmentCompanion(null);

    public static final class EnvironmentCompanion {
        public EnvironmentCompanion(final DefaultConstructorMarker defaultConstructorMarker) {
        }

        // unmatched names fall back to PRODUCTION
        public final Environment fromString(final String value) {
            Environment environment = Environment.STAGING;
            // An exact match keeps the current candidate, and each miss moves on to the next.
            if (!Intrinsics.areEqual(value, environment.name())) {
                environment = Environment.DEVELOP;
                if (!Intrinsics.areEqual(value, environment.name())) {
                    environment = Environment.LOCAL;
                    if (!Intrinsics.areEqual(value, environment.name())) {
                        environment = Environment.PRODUCTION;
                    }
                }
            }
            return environment;
        }
    }
}
