/*
 * Immutable holder for a span's start time and attributes, plus an optional end time and failure
 * flag; the boxed Long and Boolean fields can hold null, which startTime cannot.
 */
package com.garvivo.JSBridge;

import com.facebook.react.bridge.ReadableMap;

final class SpanProps {
    final long startTime;
    final Long endTime;
    final ReadableMap attributes;
    final Boolean failure;

    SpanProps(long startTime, Long endTime, ReadableMap attributes, Boolean failure) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.attributes = attributes;
        this.failure = failure;
    }
}
