/*
 * Links one flow parameter to a flow run spec, holding the override value stored for it.
 */
package com.elverel.domain.content.flows.parameters;

public interface IFlowRunSpecParameter {
    public int getId();

    public String getLuid();

    public int getSiteId();

    public int getFlowParameterId();

    public int getFlowRunSpecId();

    public String getOverrideValue();
}
