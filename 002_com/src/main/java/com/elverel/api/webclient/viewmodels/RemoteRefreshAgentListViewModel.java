/*
 * Holds remote refresh agent view models in one public final collection, stored exactly as it was
 * passed.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.Collection;

public class RemoteRefreshAgentListViewModel {
    public final Collection<RemoteRefreshAgentViewModel> agents;

    public RemoteRefreshAgentListViewModel(Collection<RemoteRefreshAgentViewModel> agents) {
        this.agents = agents;
    }
}
