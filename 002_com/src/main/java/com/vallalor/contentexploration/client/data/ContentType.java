package com.vallalor.contentexploration.client.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A content type as the content exploration service has it: its name and schema version.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentType {

    private final String m_name;
    private final int m_version;

    @JsonCreator
    public ContentType(@JsonProperty("name") String name, @JsonProperty("version") int version) {
        m_name = name;
        m_version = version;
    }

    public String getName() {
        return m_name;
    }

    public int getVersion() {
        return m_version;
    }
}
