/*
 * Read-only record of an error from a flow run, tying it to the flow, run, output step and step
 * run, and carrying an error code, the affected object, message parameters and message text.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.exceptions.IErrorCode;

import java.util.List;

public interface IFlowRunError {
    int getId();
    IFlow getFlow();
    IFlowRun getFlowRun();
    IFlowOutputStep getFlowOutputStep();
    IFlowOutputStepRun getFlowOutputStepRun();
    IErrorCode getFlowRunErrorCode();
    String getErrorObjectName();
    String getErrorObjectId();
    String getErrorObjectType();
    List<String> getErrorMessageParams();
    String getErrorMessage();
}
