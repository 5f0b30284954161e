package com.elverel.api.webclient.viewmodels;

/** Indicates whether scheduling refresh is allowed on a particular datasource. */
public class DatasourceExtractRefreshSchedulingViewModel {
    /**
     * Immutable: both fields are final and set only here.
     */
    public final boolean allowed;
    public final String reason;

    public DatasourceExtractRefreshSchedulingViewModel(boolean allowed, String reason) {
        this.allowed = allowed;
        this.reason = reason;
    }
}
