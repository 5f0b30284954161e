package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for jobType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jobType", propOrder = {"extractCreationJob", "extractRefreshJob", "runFlowJobType", "statusNotes", "subscriptionJobType", "updateUploadedFileJob"})
public class JobType {

    @XmlAttribute(name = "completedAt")
    protected String completedAt;
    @XmlAttribute(name = "createdAt")
    protected String createdAt;
    protected ExtractCreationJobType extractCreationJob;
    protected ExtractRefreshJobType extractRefreshJob;
    @XmlAttribute(name = "finishCode")
    protected Integer finishCode;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "mode")
    protected String mode;
    @XmlAttribute(name = "progress")
    protected Integer progress;
    protected RunFlowJobType runFlowJobType;
    protected StatusNoteListType statusNotes;
    protected SubscriptionJobType subscriptionJobType;
    @XmlAttribute(name = "type")
    protected String type;
    protected UpdateUploadedFileJobType updateUploadedFileJob;
    @XmlAttribute(name = "updatedAt")
    protected String updatedAt;
    @XmlAttribute(name = "startedAt")
    protected String startedAt;

    /**
     * Gets the value of the completedAt property.
     */
    public String getCompletedAt() {
        return completedAt;
    }

    /**
     * Sets the value of the completedAt property.
     */
    public void setCompletedAt(String value) {
        this.completedAt = value;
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
     * Gets the value of the extractCreationJob property.
     */
    public ExtractCreationJobType getExtractCreationJob() {
        return extractCreationJob;
    }

    /**
     * Sets the value of the extractCreationJob property.
     */
    public void setExtractCreationJob(ExtractCreationJobType value) {
        this.extractCreationJob = value;
    }

    /**
     * Gets the value of the extractRefreshJob property.
     */
    public ExtractRefreshJobType getExtractRefreshJob() {
        return extractRefreshJob;
    }

    /**
     * Sets the value of the extractRefreshJob property.
     */
    public void setExtractRefreshJob(ExtractRefreshJobType value) {
        this.extractRefreshJob = value;
    }

    /**
     * Gets the value of the finishCode property.
     */
    public Integer getFinishCode() {
        return finishCode;
    }

    /**
     * Sets the value of the finishCode property.
     */
    public void setFinishCode(Integer value) {
        this.finishCode = value;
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
     * Gets the value of the mode property.
     */
    public String getMode() {
        return mode;
    }

    /**
     * Sets the value of the mode property.
     */
    public void setMode(String value) {
        this.mode = value;
    }

    /**
     * Gets the value of the progress property.
     */
    public Integer getProgress() {
        return progress;
    }

    /**
     * Sets the value of the progress property.
     */
    public void setProgress(Integer value) {
        this.progress = value;
    }

    /**
     * Gets the value of the runFlowJobType property.
     */
    public RunFlowJobType getRunFlowJobType() {
        return runFlowJobType;
    }

    /**
     * Sets the value of the runFlowJobType property.
     */
    public void setRunFlowJobType(RunFlowJobType value) {
        this.runFlowJobType = value;
    }

    /**
     * Gets the value of the statusNotes property.
     */
    public StatusNoteListType getStatusNotes() {
        return statusNotes;
    }

    /**
     * Sets the value of the statusNotes property.
     */
    public void setStatusNotes(StatusNoteListType value) {
        this.statusNotes = value;
    }

    /**
     * Gets the value of the subscriptionJobType property.
     */
    public SubscriptionJobType getSubscriptionJobType() {
        return subscriptionJobType;
    }

    /**
     * Sets the value of the subscriptionJobType property.
     */
    public void setSubscriptionJobType(SubscriptionJobType value) {
        this.subscriptionJobType = value;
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
     * Gets the value of the updateUploadedFileJob property.
     */
    public UpdateUploadedFileJobType getUpdateUploadedFileJob() {
        return updateUploadedFileJob;
    }

    /**
     * Sets the value of the updateUploadedFileJob property.
     */
    public void setUpdateUploadedFileJob(UpdateUploadedFileJobType value) {
        this.updateUploadedFileJob = value;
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
}
