/*
 * Empty package-private class that declares no fields or methods.
 */
package com.taldatra.util;

class Placeholder {
}
