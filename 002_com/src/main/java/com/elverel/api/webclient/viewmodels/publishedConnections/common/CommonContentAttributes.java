/*
 * Holds the created and updated timestamps, name, tag list and description shared by content view
 * models. A subclass sets them once through the protected constructor, and plain getters expose
 * them. The Jackson annotations write a type name into the JSON so a reader can rebuild the
 * registered concrete subclass. Unknown JSON properties are skipped rather than failing the read.
 */
package com.elverel.api.webclient.viewmodels.publishedConnections.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionViewModel;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({
    // The name string here is the type id written to and read from JSON, so changing it changes
    // what existing payloads resolve to.
    @JsonSubTypes.Type(value = PublishedConnectionViewModel.class, name =
        "PublishedConnectionViewModel") })
public abstract class CommonContentAttributes {

    // Timestamps are kept as plain strings, with no parsing or format check.
    private final String m_createdAt;
    private final String m_updatedAt;
    private final String m_name;
    private final List<String> m_tags;
    private final String m_description;

    // Values are stored as passed, and the tag list is kept by reference, so later changes to the
    // caller's list show through getTags.
    protected CommonContentAttributes(String createdAt, String updatedAt, String name,
                                     List<String> tags, String description) {
        m_createdAt = createdAt;
        m_updatedAt = updatedAt;
        m_name = name;
        m_tags = tags;
        m_description = description;
    }

    public String getCreatedAt() {
        return m_createdAt;
    }

    public String getUpdatedAt() {
        return m_updatedAt;
    }

    public String getName() {
        return m_name;
    }

    public List<String> getTags() {
        return m_tags;
    }

    public String getDescription() {
        return m_description;
    }
}
