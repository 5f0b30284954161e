package com.elverel.nativeapi.transport.cache;

import com.elverel.nativeapi.dll.ConnectRegistryHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers, per connection class, whether the engine's connector registry allows that class only
 * in extracts (no live connection). Each class is asked once per process.
 */
public final class ExtractOnlyDataConnectionCache {
    private static final ExtractOnlyDataConnectionCache S_INSTANCE = new ExtractOnlyDataConnectionCache();

    private final Map<String, Boolean> m_extractOnlyByClass = new ConcurrentHashMap<>();

    private ExtractOnlyDataConnectionCache() {
    }

    public static ExtractOnlyDataConnectionCache getInstance() {
        return S_INSTANCE;
    }

    /**
     * False for a null or empty class.
     */
    public boolean getIsExtractOnlyDataConnection(String dbClass) {
        if (dbClass == null || dbClass.isEmpty()) {
            return false;
        }
        return m_extractOnlyByClass.computeIfAbsent(dbClass, ConnectRegistryHelpers::IsExtractOnlyDataConnection);
    }
}
