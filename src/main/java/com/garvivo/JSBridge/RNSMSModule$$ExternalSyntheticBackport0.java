/*
 * Declares an empty final class with no fields or methods.
 */
package com.garvivo.JSBridge;

public final class RNSMSModule$$ExternalSyntheticBackport0 {}
