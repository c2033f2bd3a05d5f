/*
 * Declares an empty final class that has no members.
 */
package com.taldatra.d;

public final class Ids {
}
