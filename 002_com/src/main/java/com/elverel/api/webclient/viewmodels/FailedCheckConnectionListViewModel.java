/*
 * Holds keychain view models for connections whose check failed. The no-argument constructor
 * starts with an empty mutable list.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.ArrayList;
import java.util.List;

public class FailedCheckConnectionListViewModel {
    public FailedCheckConnectionListViewModel(
    ){
        this.failedConnections = new ArrayList<>();
    }

    public FailedCheckConnectionListViewModel(
            List<KeychainViewModel> failedConnections){
        // The given list is kept by reference, not copied.
        this.failedConnections = failedConnections;
    }

    public final List<KeychainViewModel> failedConnections;
}
