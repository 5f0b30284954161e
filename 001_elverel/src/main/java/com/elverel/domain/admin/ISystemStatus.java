/*
 * Per-process worker statuses plus one overall status for the system.
 */
package com.elverel.domain.admin;

import java.util.List;

public interface ISystemStatus
{
    List<IWorkerProcessStatus> getWorkerProcessStatuses();
    IWorkerProcessStatus.Status getOverallSystemStatus();
}
