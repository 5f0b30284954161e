/*
 * Holds the JSON list of views predicted as similar to one view, tagged with the id and creation
 * time of the model that produced it. After deserialization, validate checks the wrapper's own
 * fields and then calls validate on each contained ViewPrediction.
 */
package com.elverel.recommendations.ml.relatedviews;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

// Represents a list of similar views for a particular view
public class ViewViewPredictions
{
    @JsonProperty("model_id")
    private UUID m_modelId;

    /**
     * The pattern has no zone part, so the instant read or written depends on the time zone the
     * Jackson mapper is set to.
     */
    @JsonProperty("model_created_at")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Date m_modelCreatedAt;

    @JsonProperty("view_predictions")
    private List<ViewPrediction> m_viewPredictions;

    /**
     * Starts with an empty list so JSON without view_predictions yields no entries rather than
     * null; an explicit null in the JSON still replaces it.
     */
    public ViewViewPredictions() {
        m_viewPredictions = new ArrayList<>();
    }

    /**
     * Stores the given list itself and accepts nulls; they surface only when validate runs.
     */
    public ViewViewPredictions(UUID modelId, Date modelCreatedAt, List<ViewPrediction> viewPredictions) {
        m_modelId = modelId;
        m_modelCreatedAt = modelCreatedAt;
        m_viewPredictions = viewPredictions;
    }

    public UUID getModelId() {
        return m_modelId;
    }

    public Date getModelCreatedAt() {
        return m_modelCreatedAt;
    }

    public List<ViewPrediction> getViewPredictions() {
        return m_viewPredictions;
    }

    /**
     * An empty prediction list passes, and the first failing field or prediction stops the check
     * with its exception.
     */
    public void validate() {
        if (getModelId() == null) {
            throw new RuntimeException("ViewViewPredictions.modelId is null");
        }

        if (getModelCreatedAt() == null) {
            throw new RuntimeException("ViewViewPredictions.modelCreatedAt is null");
        }

        if (getViewPredictions() == null) {
            throw new RuntimeException("ViewViewPredictions.viewPredictions is null");
        }

        for (ViewPrediction viewPrediction : getViewPredictions()) {
            viewPrediction.validate();
        }
    }
}
