/*
 * Read-only record of one output step's execution within a flow run, linking step and run and
 * holding timing, progress, finish code, row count, notes and errors.
 */
package com.elverel.domain.content.flows;

import java.util.Date;
import java.util.List;

public interface IFlowOutputStepRun {
    int getId();

    int getFlowId();

    IFlowOutputStep getFlowOutputStep();

    IFlowRun getFlowRun();

    Date getStartedAt();

    Date getCompletedAt();

    int getProgress();

    IFlowService.FinishCode getFinishCode();

    Long getRowsProduced();

    String getNotes();

    List<IFlowRunError> getFlowRunErrors();

    boolean getIsIncremental();
}
