/*
 * Read-only record of one execution of a flow run spec, with processor run id, timing, progress,
 * finish code, notes and boxed user, task, job and site ids.
 */
package com.elverel.domain.content.flows;

import java.util.Date;

public interface IFlowRun {
    int getId();

    String getLuid();

    int getFlowId();

    Integer getUserId();

    String getFlowProcessorRunId();

    IFlowRunSpec getFlowRunSpec();

    Date getStartedAt();

    Date getCompletedAt();

    Integer getTaskId();

    int getProgress();

    IFlowService.FinishCode getFinishCode();

    String getNotes();

    Integer getBackgroundJobId();

    Integer getSiteId();
}
