/*
 * Describes one change to a view: which view changed, when, and which of four kinds of change it
 * was.
 */
package com.elverel.recommendations.datamonitoring.interfaces;

import com.elverel.recommendations.datamonitoring.ViewIdentifier;

import java.time.Instant;

/**
 * Represents a change of some view.
 */
public interface IViewChange {
    ViewIdentifier getViewIdentifier();

    Instant getTimestamp();

    ChangeType getChangeType();

    enum ChangeType {
        VIEW_CHANGE,
        EMBEDDED_DATASOURCE_CHANGE,
        PUBLISHED_DATASOURCE_CHANGE,
        PROCESSING_FAILED_CHANGE
    }
}
