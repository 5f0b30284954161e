/*
 * Holds the connection statuses of remote agents in one public final collection, stored exactly as
 * it was passed.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.Collection;

public class RemoteAgentConnectionStatusListViewModel {
    public final Collection<RemoteAgentConnectionStatusViewModel> agents;

    public RemoteAgentConnectionStatusListViewModel(Collection<RemoteAgentConnectionStatusViewModel> agents) {
        this.agents = agents;
    }
}
