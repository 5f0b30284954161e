/*
 * Base kinds of flow step; FlowStepBase tests for INPUT and OUTPUT.
 */
package com.elverel.flow.authoring.client;

public enum FlowStepType {
    INPUT,
    OUTPUT,
    CLEAN,
    CONTAINER,
    AGGREGATE,
    PIVOT,
    JOIN,
    PREDICTION,
    SCRIPT,
    NEW_ROWS,
    UNION
}
