package com.vallalor.microservices.status.service;

/**
 * Who an error is to be blamed on. The names are those of the server's own error sources, so that
 * one converts to the other by name.
 */
public enum ErrorSource {
    NeedsClassification,
    Client,
    System,
    DataSource,
    Content,
    Configuration
}
