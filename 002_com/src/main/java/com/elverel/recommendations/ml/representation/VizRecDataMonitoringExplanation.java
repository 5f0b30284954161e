/*
 * Explanation variant that carries only its score and is tagged data_monitoring_candidate in the
 * JSON type property. Unknown fields inside the explanation object are ignored on read.
 */
package com.elverel.recommendations.ml.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("data_monitoring_candidate")
@JsonIgnoreProperties(ignoreUnknown  = true)
public class VizRecDataMonitoringExplanation extends VizRecExplanationBase {

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public VizRecDataMonitoringExplanation(
            @JsonProperty("explanation_score") double score) {
        super(score);
    }

}
