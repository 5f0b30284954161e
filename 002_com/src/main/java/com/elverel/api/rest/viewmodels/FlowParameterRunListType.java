package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowParameterRunListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowParameterRunListType", propOrder = {"parameterRuns"})
public class FlowParameterRunListType {

    protected List<FlowParameterRunType> parameterRuns;

    /**
     * Gets the value of the parameterRuns property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<FlowParameterRunType> getParameterRuns() {
        if (parameterRuns == null) {
            parameterRuns = new ArrayList<FlowParameterRunType>();
        }
        return this.parameterRuns;
    }
}
