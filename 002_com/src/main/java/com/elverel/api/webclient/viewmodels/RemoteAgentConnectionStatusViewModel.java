/*
 * Pairs an agent's name with its connection status text in two public final fields that the
 * constructor sets once.
 */
package com.elverel.api.webclient.viewmodels;

public class RemoteAgentConnectionStatusViewModel {
    public final String agentName;
    public final String connectionStatus;

    public RemoteAgentConnectionStatusViewModel(String agentName, String connectionStatus) {
        this.agentName = agentName;
        this.connectionStatus = connectionStatus;
    }
}
