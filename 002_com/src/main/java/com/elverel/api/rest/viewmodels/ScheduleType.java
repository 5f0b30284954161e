package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for scheduleType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scheduleType", propOrder = {"frequencyDetails"})
public class ScheduleType {

    @XmlAttribute(name = "executionOrder")
    protected String executionOrder;
    @XmlAttribute(name = "frequency")
    protected String frequency;
    protected FrequencyDetailsType frequencyDetails;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "priority")
    protected Integer priority;
    @XmlAttribute(name = "state")
    protected String state;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "createdAt")
    protected String createdAt;
    @XmlAttribute(name = "endScheduleAt")
    protected String endScheduleAt;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "nextRunAt")
    protected String nextRunAt;
    @XmlAttribute(name = "updatedAt")
    protected String updatedAt;

    /**
     * Gets the value of the executionOrder property.
     */
    public String getExecutionOrder() {
        return executionOrder;
    }

    /**
     * Sets the value of the executionOrder property.
     */
    public void setExecutionOrder(String value) {
        this.executionOrder = value;
    }

    /**
     * Gets the value of the frequency property.
     */
    public String getFrequency() {
        return frequency;
    }

    /**
     * Sets the value of the frequency property.
     */
    public void setFrequency(String value) {
        this.frequency = value;
    }

    /**
     * Gets the value of the frequencyDetails property.
     */
    public FrequencyDetailsType getFrequencyDetails() {
        return frequencyDetails;
    }

    /**
     * Sets the value of the frequencyDetails property.
     */
    public void setFrequencyDetails(FrequencyDetailsType value) {
        this.frequencyDetails = value;
    }

    /**
     * Gets the value of the name property.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     */
    public void setName(String value) {
        this.name = value;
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
     * Gets the value of the createdAt property.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the value of the createdAt property.
     */
    public void setCreatedAt(String value) {
        this.createdAt = value;
    }

    /**
     * Gets the value of the endScheduleAt property.
     */
    public String getEndScheduleAt() {
        return endScheduleAt;
    }

    /**
     * Sets the value of the endScheduleAt property.
     */
    public void setEndScheduleAt(String value) {
        this.endScheduleAt = value;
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
     * Gets the value of the nextRunAt property.
     */
    public String getNextRunAt() {
        return nextRunAt;
    }

    /**
     * Sets the value of the nextRunAt property.
     */
    public void setNextRunAt(String value) {
        this.nextRunAt = value;
    }

    /**
     * Gets the value of the updatedAt property.
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Sets the value of the updatedAt property.
     */
    public void setUpdatedAt(String value) {
        this.updatedAt = value;
    }
}
