package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for backgroundJobType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "backgroundJobType", propOrder = {})
public class BackgroundJobType {

    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "status")
    protected String status;
    @XmlAttribute(name = "createdAt")
    protected String createdAt;
    @XmlAttribute(name = "startedAt")
    protected String startedAt;
    @XmlAttribute(name = "endedAt")
    protected String endedAt;
    @XmlAttribute(name = "priority")
    protected Integer priority;
    @XmlAttribute(name = "jobType")
    protected String jobType;
    @XmlAttribute(name = "title")
    protected String title;
    @XmlAttribute(name = "subtitle")
    protected String subtitle;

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
     * Gets the value of the status property.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     */
    public void setStatus(String value) {
        this.status = value;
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
     * Gets the value of the startedAt property.
     */
    public String getStartedAt() {
        return startedAt;
    }

    /**
     * Sets the value of the startedAt property.
     */
    public void setStartedAt(String value) {
        this.startedAt = value;
    }

    /**
     * Gets the value of the endedAt property.
     */
    public String getEndedAt() {
        return endedAt;
    }

    /**
     * Sets the value of the endedAt property.
     */
    public void setEndedAt(String value) {
        this.endedAt = value;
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
     * Gets the value of the jobType property.
     */
    public String getJobType() {
        return jobType;
    }

    /**
     * Sets the value of the jobType property.
     */
    public void setJobType(String value) {
        this.jobType = value;
    }

    /**
     * Gets the value of the title property.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the subtitle property.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Sets the value of the subtitle property.
     */
    public void setSubtitle(String value) {
        this.subtitle = value;
    }
}
