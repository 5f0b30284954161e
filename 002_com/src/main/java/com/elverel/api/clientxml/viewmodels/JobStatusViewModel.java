package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Job status payload whose elements are written in propOrder sequence, under snake case names
 * where a name is given.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JobStatusViewModel",
        propOrder = {
                "jobId",
                "jobLuid",
                "jobType",
                "status",
                "title",
                "percentComplete",
                "refreshCount",
                "success",
                "error"
        })
public class JobStatusViewModel {

    // jobId, percentComplete, refreshCount and success are primitives. They are always written, as
    // 0 or false when never set, unlike the required String fields, which stay null.
    @XmlElement(name = "job_id")
    protected int jobId;
    @XmlElement(name = "job_luid", required = true)
    protected String jobLuid;
    @XmlElement(name = "job_type", required = true)
    protected String jobType;
    @XmlElement(required = true)
    protected String status;
    @XmlElement(required = true)
    protected String title;
    // No range is enforced here, so any int is accepted and written as is.
    @XmlElement(name = "percent_complete")
    protected int percentComplete;
    @XmlElement(name = "refresh_count")
    protected int refreshCount;
    protected boolean success;
    // Marked required, but it stays null until setError is called. A successful job may therefore
    // carry no error object.
    @XmlElement(required = true)
    protected JobStatusErrorViewModel error;

    /**
     * Gets the value of the jobId property.
     */
    public int getJobId() {
        return jobId;
    }

    /**
     * Sets the value of the jobId property.
     */
    public void setJobId(int value) {
        this.jobId = value;
    }

    /**
     * Gets the value of the jobLuid property.
     */
    public String getJobLuid() {
        return jobLuid;
    }

    /**
     * Sets the value of the jobLuid property.
     */
    public void setJobLuid(String value) {
        this.jobLuid = value;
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
     * Gets the value of the percentComplete property.
     */
    public int getPercentComplete() {
        return percentComplete;
    }

    /**
     * Sets the value of the percentComplete property.
     */
    public void setPercentComplete(int value) {
        this.percentComplete = value;
    }

    /**
     * Gets the value of the refreshCount property.
     */
    public int getRefreshCount() {
        return refreshCount;
    }

    /**
     * Sets the value of the refreshCount property.
     */
    public void setRefreshCount(int value) {
        this.refreshCount = value;
    }

    /**
     * Gets the value of the success property.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Sets the value of the success property.
     */
    public void setSuccess(boolean value) {
        this.success = value;
    }

    /**
     * Gets the value of the error property.
     */
    public JobStatusErrorViewModel getError() {
        return error;
    }

    /**
     * Sets the value of the error property.
     */
    public void setError(JobStatusErrorViewModel value) {
        this.error = value;
    }

}
