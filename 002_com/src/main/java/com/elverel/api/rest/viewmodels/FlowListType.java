package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowListType", propOrder = {"flow"})
public class FlowListType {

    protected List<FlowType> flow;

    /**
     * Gets the value of the flow property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<FlowType> getFlow() {
        if (flow == null) {
            flow = new ArrayList<FlowType>();
        }
        return this.flow;
    }
}
