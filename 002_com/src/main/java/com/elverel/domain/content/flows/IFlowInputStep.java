/*
 * Read-only view of one input step of a flow, with a boxed data connection id.
 */
package com.elverel.domain.content.flows;

public interface IFlowInputStep {
    int getId();

    String getStepId();

    int getFlowId();

    Integer getDataConnectionId();

    String getName();

    int getSiteId();

    String getLuid();
}
