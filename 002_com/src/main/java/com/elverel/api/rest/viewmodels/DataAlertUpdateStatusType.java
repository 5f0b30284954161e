package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataAlertUpdateStatusType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataAlertUpdateStatusType", propOrder = {"error"})
public class DataAlertUpdateStatusType {

    protected ErrorType error;
    @XmlAttribute(name = "success")
    protected Boolean success;
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Gets the value of the error property.
     */
    public ErrorType getError() {
        return error;
    }

    /**
     * Sets the value of the error property.
     */
    public void setError(ErrorType value) {
        this.error = value;
    }

    /**
     * Gets the value of the success property.
     */
    public Boolean isSuccess() {
        return success;
    }

    /**
     * Sets the value of the success property.
     */
    public void setSuccess(Boolean value) {
        this.success = value;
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
