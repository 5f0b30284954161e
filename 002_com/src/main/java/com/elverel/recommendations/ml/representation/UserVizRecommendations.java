/*
 * Carries one batch of visualization recommendations, together with the id and creation time of
 * the model behind them, and converts it to JSON and back with one shared Jackson mapper. The
 * annotated constructor reads the same field names that the annotated getters write, so the names
 * match in both directions.
 */
package com.elverel.recommendations.ml.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown  = true)
public class UserVizRecommendations {
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final String m_modelId;
    private final String m_modelCreationTimestamp;
    private final List<VizRecommendation> m_vizRecs;

    /**
     * model_id and model_created_at may be absent, and then they stay null. Jackson rejects input
     * that lacks viz_recommendations because the creator marks it as required.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public UserVizRecommendations(
            @JsonProperty(value = "model_id", required = false) String modelId,
            @JsonProperty("model_created_at") String modelCreationTimestamp,
            @JsonProperty(value = "viz_recommendations", required = true) List<VizRecommendation> vizRecs) {
        m_modelId = modelId;
        m_modelCreationTimestamp = modelCreationTimestamp;
        // The list is kept as passed, not copied, so later changes to it show in getVizRecs and
        // serialize.
        m_vizRecs = vizRecs;

    }

    @JsonGetter("model_id")
    public String getModelId() { return m_modelId; }

    @JsonGetter("model_created_at")
    public String getModelCreationTimestamp() { return m_modelCreationTimestamp; }

    @JsonGetter("viz_recommendations")
    public List<VizRecommendation> getVizRecs() {
        return m_vizRecs;
    }

    public String serialize() throws JsonProcessingException {
        return OBJECT_MAPPER.writeValueAsString(this);
    }

    public static UserVizRecommendations deserialize(String serialized) throws IOException {
        return OBJECT_MAPPER
                .readerFor(UserVizRecommendations.class)
                .readValue(serialized);
    }
}
