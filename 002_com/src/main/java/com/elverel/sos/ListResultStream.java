package com.elverel.sos;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

/** The file names in a folder as a stream, and the errors met while walking the folder. */
public class ListResultStream {
    private final Supplier<Stream<String>> m_stream;
    private final boolean m_empty;
    private final List<String> m_errors;

    public ListResultStream(Supplier<Stream<String>> stream, boolean empty, List<String> errors) {
        m_stream = stream;
        m_empty = empty;
        m_errors = errors != null ? errors : Collections.emptyList();
    }

    public Stream<String> getStream() {
        return m_stream.get();
    }

    public boolean isEmpty() {
        return m_empty;
    }

    public List<String> getErrors() {
        return m_errors;
    }
}
