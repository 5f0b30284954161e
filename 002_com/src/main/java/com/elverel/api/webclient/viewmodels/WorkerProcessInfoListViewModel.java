package com.elverel.api.webclient.viewmodels;

import java.util.Collection;
import java.util.List;

/**
 * The processes of the server and the hosts they run on.
 */
public class WorkerProcessInfoListViewModel
{
    public final List<WorkerProcessInfoViewModel> processes;
    public final Collection<String> hosts;

    public WorkerProcessInfoListViewModel(List<WorkerProcessInfoViewModel> processes, Collection<String> hosts)
    {
        this.processes = processes;
        this.hosts = hosts;
    }
}
