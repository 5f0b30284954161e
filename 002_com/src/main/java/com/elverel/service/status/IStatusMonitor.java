package com.elverel.service.status;

/**
 * Probes a service and reports its status; each call probes again.
 */
public interface IStatusMonitor<S>
{
    S getStatus();
}
