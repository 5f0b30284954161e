/*
 * Holds one scored view prediction read from JSON by Jackson, which maps the view_id, view_luid
 * and score keys straight onto the annotated private fields. Deserialization goes through the
 * no-argument constructor, so a missing key leaves its field null, and validate is what rejects
 * such objects.
 */
package com.elverel.recommendations.ml.relatedviews;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;

import java.util.UUID;

public class ViewPrediction {
    @JsonProperty("view_id")
    private Integer m_viewId;

    @JsonProperty("view_luid")
    private UUID m_viewLuid;

    @JsonProperty("score")
    private Double m_score;

    public ViewPrediction() {
        // Default constructor for JSON deserialization
    }

    @VisibleForTesting
    public ViewPrediction(Integer viewId, UUID viewLuid, Double score) {
        m_viewId = viewId;
        m_viewLuid = viewLuid;
        m_score = score;
    }

    public Integer getViewId() {
        return m_viewId;
    }

    public UUID getViewLuid() {
        return m_viewLuid;
    }

    public Double getScore() {
        return m_score;
    }

    /**
     * Checks id, then luid, then score, and throws on the first null it meets, so the message
     * names only one field even when several are missing.
     */
    public void validate() {
        if (getViewId() == null) {
            throw new RuntimeException("ViewPrediction.viewId is null");
        }

        if (getViewLuid() == null) {
            throw new RuntimeException("ViewPrediction.viewLuid is null");
        }

        if (getScore() == null) {
            throw new RuntimeException("ViewPrediction.score is null");
        }
    }
}
