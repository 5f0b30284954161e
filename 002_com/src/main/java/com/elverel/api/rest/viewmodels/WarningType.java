package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for warningType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "warningType", propOrder = {})
public class WarningType {

    @XmlAttribute(name = "errorCode")
    protected String errorCode;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "message")
    protected String message;

    /**
     * Gets the value of the errorCode property.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     */
    public void setErrorCode(String value) {
        this.errorCode = value;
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
}
