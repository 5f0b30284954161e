/*
 * Jackson binding target for a JSON object with a single url key; other keys are ignored, and a
 * missing url leaves the field null.
 */
package com.elverel.dashboard.starters.galleryclient.apimodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadUrl
{

    @JsonProperty("url")
    private String m_url;

    @JsonProperty("url")
    public String getUrl() {
        return m_url;
    }

    @JsonProperty("url")
    public void setUrl(String name) {
        m_url = name;
    }

    // For field name reference when annotating the class.
    private class DownloadUrlFieldNames {
        public static final String URL = "url";
    }
}
