package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * PublishingJobStatusErrorViewModel is listed in XmlSeeAlso so the JAXB context knows that
 * subclass too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JobStatusErrorViewModel", propOrder = {
        "message",
        "details"
})
@XmlSeeAlso({
        PublishingJobStatusErrorViewModel.class
})
public class JobStatusErrorViewModel {

    // Both elements are marked required, but neither has a default, so each stays null until its
    // setter is called.
    @XmlElement(required = true)
    protected String message;
    @XmlElement(required = true)
    protected String details;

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
     * Gets the value of the details property.
     */
    public String getDetails() {
        return details;
    }

    /**
     * Sets the value of the details property.
     */
    public void setDetails(String value) {
        this.details = value;
    }

}
