package com.elverel.sos;

import java.util.Collections;
import java.util.List;

/** One page of the file names in a folder item, and the errors met while listing them. */
public class ListResult {
    private final List<String> m_items;
    private final List<String> m_errors;

    public ListResult(List<String> items) {
        this(items, null);
    }

    public ListResult(List<String> items, List<String> errors) {
        m_items = items != null ? items : Collections.emptyList();
        m_errors = errors != null ? errors : Collections.emptyList();
    }

    public List<String> getItems() {
        return m_items;
    }

    public List<String> getErrors() {
        return m_errors;
    }

    public boolean isEmpty() {
        return m_items.isEmpty();
    }
}
