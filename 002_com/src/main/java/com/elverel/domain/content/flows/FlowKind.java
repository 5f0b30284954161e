/*
 * Distinguishes classic flows from flows that produce a prediction model.
 */
package com.elverel.domain.content.flows;

public enum FlowKind {
    CLASSIC,
    PREDICTION_MODEL
}
