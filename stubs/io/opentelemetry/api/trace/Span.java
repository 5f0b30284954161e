// Stand-in for io.opentelemetry.api.trace.Span of the OpenTelemetry 1.x API; see
// io.opentelemetry.api.common.Attributes beside it for why. As in that API with no SDK or agent
// installed, the current span is the invalid span, which records nothing: every call on it is
// ignored.
package io.opentelemetry.api.trace;

import io.opentelemetry.api.common.Attributes;

public interface Span {

    /** The span of the current context: here always the invalid, non-recording span. */
    static Span current() {
        return NonRecordingSpan.INVALID;
    }

    static Span getInvalid() {
        return NonRecordingSpan.INVALID;
    }

    Span updateName(String name);

    Span setAttribute(String key, String value);

    Span setAttribute(String key, long value);

    Span setAttribute(String key, double value);

    Span setAttribute(String key, boolean value);

    Span setAllAttributes(Attributes attributes);

    Span addEvent(String name, Attributes attributes);

    Span recordException(Throwable exception);

    Span recordException(Throwable exception, Attributes additionalAttributes);

    boolean isRecording();

    /** The span that records nothing. */
    final class NonRecordingSpan implements Span {
        static final Span INVALID = new NonRecordingSpan();

        private NonRecordingSpan() {
        }

        @Override
        public Span updateName(String name) {
            return this;
        }

        @Override
        public Span setAttribute(String key, String value) {
            return this;
        }

        @Override
        public Span setAttribute(String key, long value) {
            return this;
        }

        @Override
        public Span setAttribute(String key, double value) {
            return this;
        }

        @Override
        public Span setAttribute(String key, boolean value) {
            return this;
        }

        @Override
        public Span setAllAttributes(Attributes attributes) {
            return this;
        }

        @Override
        public Span addEvent(String name, Attributes attributes) {
            return this;
        }

        @Override
        public Span recordException(Throwable exception) {
            return this;
        }

        @Override
        public Span recordException(Throwable exception, Attributes additionalAttributes) {
            return this;
        }

        @Override
        public boolean isRecording() {
            return false;
        }

        @Override
        public String toString() {
            return "NonRecordingSpan";
        }
    }
}
