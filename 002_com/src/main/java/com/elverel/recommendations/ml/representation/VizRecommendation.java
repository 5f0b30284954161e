/*
 * One recommended view with its combined score and an optional polymorphic explanation, plus the
 * ALS and popularity scores the combined score was built from. Reading JSON uses only view_id,
 * score and explanation, while writing also emits als_score and popularity_score.
 */
package com.elverel.recommendations.ml.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown  = true)
public class VizRecommendation {
    private final int m_viewId;
    private final double m_score;

    /**
     * May be null, for example when the JSON explanation had a missing or unrecognised type.
     */
    private final VizRecExplanationBase m_explanation;
    private final double m_alsScore;
    private final double m_popularityScore;

    /**
     * Used by Jackson. The two part scores are not read here, so any als_score or popularity_score
     * in the input is skipped as unknown and both become 0.0.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public VizRecommendation(@JsonProperty("view_id") int viewId,
                             @JsonProperty("score") double score,
                             @JsonProperty("explanation") VizRecExplanationBase explanation) {
        this(viewId, score, 0.0, 0.0, explanation);
    }

    /**
     * Also keeps the two scores the combined score was made from.
     */
    public VizRecommendation(int viewId, double score, double alsScore, double popularityScore,
                             VizRecExplanationBase explanation) {
        this.m_viewId = viewId;
        this.m_score = score;
        this.m_alsScore = alsScore;
        this.m_popularityScore = popularityScore;
        this.m_explanation = explanation;
    }

    @JsonGetter("als_score")
    public double getAlsScore() {
        return this.m_alsScore;
    }

    @JsonGetter("popularity_score")
    public double getPopularityScore() {
        return this.m_popularityScore;
    }

    @JsonGetter("view_id")
    public int getViewId() {
        return this.m_viewId;
    }

    @JsonGetter("score")
    public double getScore() {
        return this.m_score;
    }


    @JsonGetter("explanation")
    public VizRecExplanationBase getExplanation() {
        return this.m_explanation;
    }
}
