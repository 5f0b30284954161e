package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowRunSpecType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowRunSpecType", propOrder = {"flowOutputSteps", "flowParameterSpecs"})
public class FlowRunSpecType {

    @XmlAttribute(name = "flowId")
    protected String flowId;
    protected FlowRunSpecType.FlowOutputSteps flowOutputSteps;
    protected FlowRunSpecType.FlowParameterSpecs flowParameterSpecs;
    @XmlAttribute(name = "runMode")
    protected String runMode;

    /**
     * Gets the value of the flowId property.
     */
    public String getFlowId() {
        return flowId;
    }

    /**
     * Sets the value of the flowId property.
     */
    public void setFlowId(String value) {
        this.flowId = value;
    }

    /**
     * Gets the value of the flowOutputSteps property.
     */
    public FlowRunSpecType.FlowOutputSteps getFlowOutputSteps() {
        return flowOutputSteps;
    }

    /**
     * Sets the value of the flowOutputSteps property.
     */
    public void setFlowOutputSteps(FlowRunSpecType.FlowOutputSteps value) {
        this.flowOutputSteps = value;
    }

    /**
     * Gets the value of the flowParameterSpecs property.
     */
    public FlowRunSpecType.FlowParameterSpecs getFlowParameterSpecs() {
        return flowParameterSpecs;
    }

    /**
     * Sets the value of the flowParameterSpecs property.
     */
    public void setFlowParameterSpecs(FlowRunSpecType.FlowParameterSpecs value) {
        this.flowParameterSpecs = value;
    }

    /**
     * Gets the value of the runMode property.
     */
    public String getRunMode() {
        return runMode;
    }

    /**
     * Sets the value of the runMode property.
     */
    public void setRunMode(String value) {
        this.runMode = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"flowOutputStep"})
    public static class FlowOutputSteps {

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

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"flowParameterSpec"})
    public static class FlowParameterSpecs {

        protected List<FlowParameterSpecType> flowParameterSpec;

        /**
         * Gets the value of the flowParameterSpec property: the live list, created on first use;
         * changes to it are changes to this object.
         */
        public List<FlowParameterSpecType> getFlowParameterSpec() {
            if (flowParameterSpec == null) {
                flowParameterSpec = new ArrayList<FlowParameterSpecType>();
            }
            return this.flowParameterSpec;
        }
    }
}
