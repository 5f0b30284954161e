package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for taskDataAccelerationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskDataAccelerationType", propOrder = {"workbook", "schedule"})
public class TaskDataAccelerationType {

    protected WorkbookType workbook;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "lastRunAt")
    protected String lastRunAt;
    protected ScheduleType schedule;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "consecutiveFailedCount")
    protected Integer consecutiveFailedCount;

    /**
     * Gets the value of the workbook property.
     */
    public WorkbookType getWorkbook() {
        return workbook;
    }

    /**
     * Sets the value of the workbook property.
     */
    public void setWorkbook(WorkbookType value) {
        this.workbook = value;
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
     * Gets the value of the lastRunAt property.
     */
    public String getLastRunAt() {
        return lastRunAt;
    }

    /**
     * Sets the value of the lastRunAt property.
     */
    public void setLastRunAt(String value) {
        this.lastRunAt = value;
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
