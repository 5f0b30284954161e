package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowRunListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowRunListType", propOrder = {"flowRuns"})
public class FlowRunListType {

    protected List<FlowRunType> flowRuns;

    /**
     * Gets the value of the flowRuns property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<FlowRunType> getFlowRuns() {
        if (flowRuns == null) {
            flowRuns = new ArrayList<FlowRunType>();
        }
        return this.flowRuns;
    }
}
