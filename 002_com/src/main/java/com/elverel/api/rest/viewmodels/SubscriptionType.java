package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for subscriptionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "subscriptionType", propOrder = {"content", "schedule", "user"})
public class SubscriptionType {

    protected SubscriptionContentType content;
    @XmlAttribute(name = "message")
    protected String message;
    @XmlAttribute(name = "pageOrientation")
    protected String pageOrientation;
    @XmlAttribute(name = "pageSizeOption")
    protected String pageSizeOption;
    protected ScheduleType schedule;
    @XmlAttribute(name = "subject")
    protected String subject;
    protected UserType user;
    @XmlAttribute(name = "attachImage")
    protected Boolean attachImage;
    @XmlAttribute(name = "attachPdf")
    protected Boolean attachPdf;
    @XmlAttribute(name = "refreshExtractTriggered")
    protected Boolean refreshExtractTriggered;
    @XmlAttribute(name = "suspended")
    protected Boolean suspended;
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Gets the value of the content property.
     */
    public SubscriptionContentType getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     */
    public void setContent(SubscriptionContentType value) {
        this.content = value;
    }

    /**
     * Gets the value of the message property.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Gets the value of the pageOrientation property.
     */
    public String getPageOrientation() {
        return pageOrientation;
    }

    /**
     * Sets the value of the pageOrientation property.
     */
    public void setPageOrientation(String value) {
        this.pageOrientation = value;
    }

    /**
     * Gets the value of the pageSizeOption property.
     */
    public String getPageSizeOption() {
        return pageSizeOption;
    }

    /**
     * Sets the value of the pageSizeOption property.
     */
    public void setPageSizeOption(String value) {
        this.pageSizeOption = value;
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
     * Gets the value of the subject property.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     */
    public void setSubject(String value) {
        this.subject = value;
    }

    /**
     * Gets the value of the user property.
     */
    public UserType getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     */
    public void setUser(UserType value) {
        this.user = value;
    }

    /**
     * Gets the value of the attachImage property.
     */
    public Boolean isAttachImage() {
        return attachImage;
    }

    /**
     * Sets the value of the attachImage property.
     */
    public void setAttachImage(Boolean value) {
        this.attachImage = value;
    }

    /**
     * Gets the value of the attachPdf property.
     */
    public Boolean isAttachPdf() {
        return attachPdf;
    }

    /**
     * Sets the value of the attachPdf property.
     */
    public void setAttachPdf(Boolean value) {
        this.attachPdf = value;
    }

    /**
     * Gets the value of the refreshExtractTriggered property.
     */
    public Boolean isRefreshExtractTriggered() {
        return refreshExtractTriggered;
    }

    /**
     * Sets the value of the refreshExtractTriggered property.
     */
    public void setRefreshExtractTriggered(Boolean value) {
        this.refreshExtractTriggered = value;
    }

    /**
     * Gets the value of the suspended property.
     */
    public Boolean isSuspended() {
        return suspended;
    }

    /**
     * Sets the value of the suspended property.
     */
    public void setSuspended(Boolean value) {
        this.suspended = value;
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
}
