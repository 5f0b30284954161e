/*
 * Request body naming one flow output step by id and whether that step should run incrementally;
 * Jackson fills the two fields through the annotated constructor.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FlowRunSpecOutputStepViewModel
{
    /**
     * Public and non-final, so code holding the object can change either value after
     * deserialisation.
     */
    public boolean isIncremental;
    public int flowOutputStepId;

    @JsonCreator
    public FlowRunSpecOutputStepViewModel( @JsonProperty("isIncremental") boolean isIncremental,
                                           @JsonProperty("flowOutputStepId") int flowOutputStepId )
    {
        this.isIncremental = isIncremental;
        this.flowOutputStepId = flowOutputStepId;
    }
}
