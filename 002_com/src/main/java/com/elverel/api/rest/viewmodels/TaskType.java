package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for taskType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskType", propOrder = {"dataAcceleration", "extractRefresh", "flowRun", "schedule"})
public class TaskType {

    protected TaskDataAccelerationType dataAcceleration;
    protected TaskExtractRefreshType extractRefresh;
    protected TaskRunFlowType flowRun;
    @XmlAttribute(name = "state")
    protected String state;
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
     * Gets the value of the dataAcceleration property.
     */
    public TaskDataAccelerationType getDataAcceleration() {
        return dataAcceleration;
    }

    /**
     * Sets the value of the dataAcceleration property.
     */
    public void setDataAcceleration(TaskDataAccelerationType value) {
        this.dataAcceleration = value;
    }

    /**
     * Gets the value of the extractRefresh property.
     */
    public TaskExtractRefreshType getExtractRefresh() {
        return extractRefresh;
    }

    /**
     * Sets the value of the extractRefresh property.
     */
    public void setExtractRefresh(TaskExtractRefreshType value) {
        this.extractRefresh = value;
    }

    /**
     * Gets the value of the flowRun property.
     */
    public TaskRunFlowType getFlowRun() {
        return flowRun;
    }

    /**
     * Sets the value of the flowRun property.
     */
    public void setFlowRun(TaskRunFlowType value) {
        this.flowRun = value;
    }

    /**
     * Gets the value of the state property.
     */
    public String getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     */
    public void setState(String value) {
        this.state = value;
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
