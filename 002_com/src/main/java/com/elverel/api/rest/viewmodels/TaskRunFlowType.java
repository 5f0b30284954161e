package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for taskRunFlowType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskRunFlowType", propOrder = {"flow", "flowRunSpec", "schedule"})
public class TaskRunFlowType {

    protected FlowType flow;
    protected FlowRunSpecType flowRunSpec;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "priority")
    protected Integer priority;
    protected ScheduleType schedule;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "consecutiveFailedCount")
    protected Integer consecutiveFailedCount;

    /**
     * Gets the value of the flow property.
     */
    public FlowType getFlow() {
        return flow;
    }

    /**
     * Sets the value of the flow property.
     */
    public void setFlow(FlowType value) {
        this.flow = value;
    }

    /**
     * Gets the value of the flowRunSpec property.
     */
    public FlowRunSpecType getFlowRunSpec() {
        return flowRunSpec;
    }

    /**
     * Sets the value of the flowRunSpec property.
     */
    public void setFlowRunSpec(FlowRunSpecType value) {
        this.flowRunSpec = value;
    }

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the priority property.
     */
    public Integer getPriority() {
        return priority;
    }

    /**
     * Sets the value of the priority property.
     */
    public void setPriority(Integer value) {
        this.priority = value;
    }

    /**
     * Gets the value of the schedule property.
     */
    public ScheduleType getSchedule() {
        return schedule;
    }

    /**
     * Sets the value of the schedule property.
     */
    public void setSchedule(ScheduleType value) {
        this.schedule = value;
    }

    /**
     * Gets the value of the type property.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the consecutiveFailedCount property.
     */
    public Integer getConsecutiveFailedCount() {
        return consecutiveFailedCount;
    }

    /**
     * Sets the value of the consecutiveFailedCount property.
     */
    public void setConsecutiveFailedCount(Integer value) {
        this.consecutiveFailedCount = value;
    }
}
