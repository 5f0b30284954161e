package com.elverel.sos;

import com.elverel.sos.interfaces.AbstractProviderV2;

import java.util.Collections;
import java.util.List;

/** A type bound to the providers and the cache that a {@link BindingSpec} asked for. */
public class Binding {
    private final Type m_type;
    private final List<AbstractProviderV2> m_allProviders;
    private final ItemCache m_cache;

    public Binding(Type type, List<AbstractProviderV2> allProviders, ItemCache cache) {
        m_type = type;
        m_allProviders = allProviders != null ? allProviders : Collections.emptyList();
        m_cache = cache;
    }

    public Type getType() {
        return m_type;
    }

    /** The providers of the type, primary first; empty unless the spec asked for them. */
    public List<AbstractProviderV2> getAllProviders() {
        return m_allProviders;
    }

    /** The primary provider, or null when the spec did not ask for providers. */
    public AbstractProviderV2 getPrimary() {
        return m_allProviders.isEmpty() ? null : m_allProviders.get(0);
    }

    /** The local cache; null unless the spec asked for it. */
    public ItemCache getCache() {
        return m_cache;
    }
}
