/*
 * Common base for recommendation explanations. It holds the explanation score and tells Jackson to
 * choose the concrete class from the JSON type property, mapping popularity, similar_users and
 * data_monitoring_candidate to the three subclasses.
 */
package com.elverel.recommendations.ml.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.NoClass;

/**
 * With NoClass as the default, an explanation whose type is missing or unknown deserializes to
 * null instead of failing.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type",
        defaultImpl = NoClass.class
)
@JsonSubTypes({
        @JsonSubTypes.Type(value = VizRecPopularityExplanation.class, name = "popularity"),
        @JsonSubTypes.Type(value = VizRecSimilarUsersExplanation.class, name = "similar_users"),
        @JsonSubTypes.Type(value = VizRecDataMonitoringExplanation.class, name = "data_monitoring_candidate")
})
public abstract class VizRecExplanationBase {
    private final double m_score;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public VizRecExplanationBase(@JsonProperty("explanation_score") double score) {
        this.m_score = score;
    }

    @JsonGetter("explanation_score")
    public double getScore() {
        return m_score;
    }
}
