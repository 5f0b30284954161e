package com.elverel.server.status.reporting;

/**
 * Where an error comes from.
 */
public enum TableauErrorSource {
    NeedsClassification,
    Client,
    System,
    DataSource,
    Content,
    Configuration
}
