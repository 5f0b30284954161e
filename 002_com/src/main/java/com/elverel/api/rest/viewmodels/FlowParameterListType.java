package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowParameterListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowParameterListType", propOrder = {"parameter"})
public class FlowParameterListType {

    protected List<FlowParameterType> parameter;

    /**
     * Gets the value of the parameter property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<FlowParameterType> getParameter() {
        if (parameter == null) {
            parameter = new ArrayList<FlowParameterType>();
        }
        return this.parameter;
    }
}
