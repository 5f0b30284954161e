/*
 * Holds the nested details object of a gallery product: Jackson binds the JSON keys
 * related_connector_id and embedded_viz_url to two fields, and Product reads the embedded URL
 * through its own null-checked accessor.
 */
package com.elverel.dashboard.starters.galleryclient.apimodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so extra response fields do
 * not break binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Details
{
    /**
     * Each key is named on the field, the getter and the setter, and all three must change
     * together.
     */
    @JsonProperty("related_connector_id")
    private Integer m_relatedConnectorId;
    @JsonProperty("embedded_viz_url")
    private String m_embeddedVizUrl;

    @JsonProperty("related_connector_id")
    public Integer getRelatedConnectorId() {
        return m_relatedConnectorId;
    }

    @JsonProperty("related_connector_id")
    public void setRelatedConnectorId(Integer relatedConnectorId) {
        m_relatedConnectorId = relatedConnectorId;
    }

    @JsonProperty("embedded_viz_url")
    public String getEmbeddedVizUrl() {
        return m_embeddedVizUrl;
    }

    @JsonProperty("embedded_viz_url")
    public void setEmbeddedVizUrl(String embeddedVizUrl) {
        m_embeddedVizUrl = embeddedVizUrl;
    }

    // For field name reference when annotating the class.
    private class DetailsFieldNames {
        public static final String RELATED_CONNECTOR_ID = "related_connector_id";
        public static final String EMBEDDED_VIZ_URL = "embedded_viz_url";
    }
}
