/*
 * Carries the name of the remote agent that a reservation updated, in a single public final field.
 */
package com.elverel.api.webclient.viewmodels;

public class RemoteRefreshAgentReservationResultViewModel {
    public final String updatedRemoteAgentName;

    public RemoteRefreshAgentReservationResultViewModel(String updatedRemoteAgentName) {
        this.updatedRemoteAgentName = updatedRemoteAgentName;
    }

}
