package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowOutputStepListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowOutputStepListType", propOrder = {"flowOutputStep"})
public class FlowOutputStepListType {

    protected List<FlowOutputStepType> flowOutputStep;

    /**
     * Gets the value of the flowOutputStep property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<FlowOutputStepType> getFlowOutputStep() {
        if (flowOutputStep == null) {
            flowOutputStep = new ArrayList<FlowOutputStepType>();
        }
        return this.flowOutputStep;
    }
}
