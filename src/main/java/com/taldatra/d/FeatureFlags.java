/*
 * Holds one constant flag, ENABLED, which is set to true.
 */
package com.taldatra.d;

public final class FeatureFlags {
    public static final Boolean ENABLED = true;
}
