/*
 * Describes one flow run: its IDs, starting owner, background job and finish code.
 */
package com.elverel.domain.content.flows.metadata;

import com.elverel.domain.content.flows.IFlowService;

public interface IFlowRunDetails {

	Integer getFlowRunId();

	int getOwnerUserIdAtStart();

	Integer getTaskId();

	int getBackgroundJobId();

	IFlowService.FinishCode getFinishCode();
}
