/*
 * Score-only explanation variant tagged popularity in the type property. It adds no fields of its
 * own, and unknown JSON fields in the explanation object are skipped when read.
 */
package com.elverel.recommendations.ml.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("popularity")
@JsonIgnoreProperties(ignoreUnknown  = true)
public class VizRecPopularityExplanation extends VizRecExplanationBase {

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public VizRecPopularityExplanation(
            @JsonProperty("explanation_score") double score) {
        super(score);
    }

}
