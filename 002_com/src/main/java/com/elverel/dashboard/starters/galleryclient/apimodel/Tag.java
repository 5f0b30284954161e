package com.elverel.dashboard.starters.galleryclient.apimodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A typed tag of a gallery product, such as a supported layout or a connection type. Unknown keys
 * are ignored on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag
{

    @JsonProperty("name")
    private String m_name;

    @JsonProperty("canonical_name")
    private String m_canonicalName;

    @JsonProperty("type")
    private String m_type;

    @JsonProperty("name")
    public String getName() {
        return m_name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        m_name = name;
    }

    @JsonProperty("canonical_name")
    public String getCanonicalName() {
        return m_canonicalName;
    }

    @JsonProperty("canonical_name")
    public void setCanonicalName(String canonicalName) {
        m_canonicalName = canonicalName;
    }

    @JsonProperty("type")
    public String getType() {
        return m_type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        m_type = type;
    }

    // For field name reference when annotating the class.
    private class TagFieldNames {
        public static final String NAME = "name";
        public static final String CANONICAL_NAME = "canonical_name";
        public static final String TYPE = "type";
    }
}
