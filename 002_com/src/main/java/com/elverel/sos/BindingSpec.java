/*
 * Builds the request that Registry.bind reads to decide what to attach to a type. The Builder
 * checks the type name, and each want call turns one flag on and returns the same builder for
 * chaining. build copies the name and both flags into an immutable spec. Flags start false and
 * cannot be turned off again.
 */
package com.elverel.sos;

import com.google.common.base.Preconditions;

/** What to bind for a type: its providers, its cache, or both. */
public class BindingSpec {
    private final String m_typeName;
    private final boolean m_wantAllProviders;
    private final boolean m_wantCache;

    private BindingSpec(Builder builder) {
        m_typeName = builder.m_typeName;
        m_wantAllProviders = builder.m_wantAllProviders;
        m_wantCache = builder.m_wantCache;
    }

    public String getTypeName() {
        return m_typeName;
    }

    public boolean wantsAllProviders() {
        return m_wantAllProviders;
    }

    public boolean wantsCache() {
        return m_wantCache;
    }

    public static class Builder {
        private final String m_typeName;
        private boolean m_wantAllProviders;
        private boolean m_wantCache;

        public Builder(String typeName) {
            // A null, empty or whitespace-only name such as "  " fails here with
            // IllegalArgumentException, so every built spec carries a usable name. Whether the
            // type is enabled is checked later, in Registry.bind.
            Preconditions.checkArgument(typeName != null && !typeName.trim().isEmpty(), "typeName is blank");
            m_typeName = typeName;
        }

        public Builder wantAllProviders() {
            m_wantAllProviders = true;
            return this;
        }

        public Builder wantCache() {
            m_wantCache = true;
            return this;
        }

        public BindingSpec build() {
            return new BindingSpec(this);
        }
    }
}
