/*
 * Keys each attribute by the proposing provider, and exposes the attribute map only as an
 * immutable copy. toString lists the identifier fields, then the attributes in sorted key order.
 */
package com.elverel.recommendations.datamonitoring.selection;

import com.google.common.collect.ImmutableMap;
import com.elverel.recommendations.datamonitoring.SheetIdentifier;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Candidate represents a sheet (view) that is being considered for recommendations. A candidate can be enriched with
 * custom attributes associated with the candidate.
 */
public class Candidate {

    private final SheetIdentifier m_sheetIdentifier;
    private final String m_proposedBy;
    /**
     * Keys have the form providerId.name, so setAttribute("pop", "views", 12) stores "pop.views".
     * Setting the same pair again overwrites the value.
     */
    private Map<String, Object> m_attributes = new HashMap<>();

    public Candidate(SheetIdentifier sheetIdentifier, String proposedBy) {
        m_sheetIdentifier = sheetIdentifier;
        m_proposedBy = proposedBy;
    }

    public SheetIdentifier getSheetIdentifier() {
        return m_sheetIdentifier;
    }

    public String getProposedBy() {
        return m_proposedBy;
    }

    public void setAttribute(String providerId, String name, Object value) {
        m_attributes.put(providerId + "." + name, value);
    }

    public Map<String, Object> getAttributes() {
        // Guava's ImmutableMap.copyOf throws NullPointerException on null values, so an attribute
        // set to null makes this call throw.
        return ImmutableMap.copyOf(m_attributes);
    }

    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
        builder.append("siteId", m_sheetIdentifier.getSiteId());
        builder.append("siteLuid", m_sheetIdentifier.getSiteLuid());
        builder.append("viewId", m_sheetIdentifier.getServerViewId());
        builder.append("viewLuid", m_sheetIdentifier.getServerViewLuid());
        builder.append("proposedBy", m_proposedBy);
        // Keys are sorted so the output does not depend on HashMap iteration order.
        m_attributes.keySet().stream()
                .sorted()
                .forEach(key -> builder.append(key, m_attributes.get(key)));
        return builder.toString();
    }
}
