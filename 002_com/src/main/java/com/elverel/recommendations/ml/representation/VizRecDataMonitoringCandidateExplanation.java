/*
 * Explanation subtype tagged data_monitoring_candidate in JSON. It carries only the score, which
 * is read from the explanation_score property and passed to the base class.
 */
package com.elverel.recommendations.ml.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("data_monitoring_candidate")
public class VizRecDataMonitoringCandidateExplanation extends VizRecExplanationBase {
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public VizRecDataMonitoringCandidateExplanation(@JsonProperty("explanation_score") double score) {
        super(score);
    }
}
