package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * notes is written before flow. Both are elements, and flowRunId is an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "runFlowJobType", propOrder = {
    "notes",
    "flow"
})
public class RunFlowJobType {

    // required here is a schema marker only. Both notes and flow may still be null in Java, and
    // the setters do not check.
    @XmlElement(required = true)
    protected String notes;
    @XmlElement(required = true)
    protected FlowType flow;
    // This is an optional attribute and is null when absent from the input.
    @XmlAttribute(name = "flowRunId")
    protected String flowRunId;

    /**
     * Gets the value of the notes property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Sets the value of the notes property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNotes(String value) {
        this.notes = value;
    }

    /**
     * Gets the value of the flow property.
     * 
     * @return
     *     possible object is
     *     {@link FlowType }
     *     
     */
    public FlowType getFlow() {
        return flow;
    }

    /**
     * Sets the value of the flow property.
     * 
     * @param value
     *     allowed object is
     *     {@link FlowType }
     *     
     */
    public void setFlow(FlowType value) {
        this.flow = value;
    }

    /**
     * Gets the value of the flowRunId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFlowRunId() {
        return flowRunId;
    }

    /**
     * Sets the value of the flowRunId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFlowRunId(String value) {
        this.flowRunId = value;
    }

}
