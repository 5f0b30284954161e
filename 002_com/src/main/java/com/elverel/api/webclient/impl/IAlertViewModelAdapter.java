package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.AlertListViewModel;
import com.elverel.domain.alerts.AlertData;

import java.util.List;

/**
 * Converts alerts into list view models. shouldAdapt decides which alerts an adapter is given.
 */
interface IAlertViewModelAdapter
{
    /**
     * Returns true if this adapter should handle {@code alert}, false otherwise.
     */
    boolean shouldAdapt(AlertData.Alert alert);

    /**
     * Adapts the domain models in {@code alert} to a view model
     */
    AlertListViewModel adapt(List<AlertData.Alert> alert);
}
