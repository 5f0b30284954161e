package com.elverel.domain.alerts;

/**
 * The kinds of failure or pending action that alerts report on content.
 */
public enum AlertType {
    RefreshExtract,
    IncrementExtract,
    CreateExtracts,
    EncryptExtract,
    DecryptExtract,
    FlowRunFailure,
    FlowTasksSuspended
}
