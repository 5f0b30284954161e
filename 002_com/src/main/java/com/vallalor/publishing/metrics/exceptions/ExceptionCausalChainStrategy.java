package com.vallalor.publishing.metrics.exceptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Describes an exception by its causal chain: each exception's class and message, with the frame
 * that threw it. Frames of the filtered classes (helpers that only build exceptions) are skipped
 * when looking for that frame; a class mapped to null is skipped whole, otherwise only the named
 * methods.
 */
public class ExceptionCausalChainStrategy implements IExceptionStringStrategy {

    private final Map<String, Set<String>> m_frameFilter;

    public ExceptionCausalChainStrategy() {
        this(Collections.emptyMap());
    }

    public ExceptionCausalChainStrategy(Map<String, Set<String>> frameFilter) {
        m_frameFilter = new HashMap<>(frameFilter);
    }

    @Override
    public String getExceptionString(Throwable throwable) {
        StringBuilder out = new StringBuilder();
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Throwable t = throwable; t != null && seen.add(t); t = t.getCause()) {
            if (out.length() > 0) {
                out.append(" <- ");
            }
            out.append(t.getClass().getName());
            if (t.getMessage() != null) {
                out.append(": ").append(t.getMessage());
            }
            StackTraceElement origin = origin(t);
            if (origin != null) {
                out.append(" at ").append(origin);
            }
        }
        return out.toString();
    }

    private StackTraceElement origin(Throwable t) {
        for (StackTraceElement frame : t.getStackTrace()) {
            if (!isFiltered(frame)) {
                return frame;
            }
        }
        return null;
    }

    private boolean isFiltered(StackTraceElement frame) {
        if (!m_frameFilter.containsKey(frame.getClassName())) {
            return false;
        }
        Set<String> methods = m_frameFilter.get(frame.getClassName());
        return methods == null || methods.contains(frame.getMethodName());
    }
}
