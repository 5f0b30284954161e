/*
 * Wraps a JSON object whose tags key holds a list of Tag records. It lacks ignoreUnknown, so by
 * Jackson's default any other key fails binding unless the mapper allows it.
 */
package com.elverel.dashboard.starters.galleryclient.apimodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Tags {

    @JsonProperty("tags")
    private List<Tag> m_tags = null;

    @JsonProperty("tags")
    public List<Tag> getTags() {
        return m_tags;
    }

    @JsonProperty("tags")
    public void setTags(List<Tag> tags) {
        m_tags = tags;
    }

    // For field name reference when annotating the class.
    private class TagsFieldNames {
        public static final String TAGS = "tags";
    }
}
