package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for webhookTestResultType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webhookTestResultType", propOrder = {})
public class WebhookTestResultType {

    @XmlAttribute(name = "body")
    protected String body;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "status")
    protected Integer status;

    /**
     * Gets the value of the body property.
     */
    public String getBody() {
        return body;
    }

    /**
     * Sets the value of the body property.
     */
    public void setBody(String value) {
        this.body = value;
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
     * Gets the value of the status property.
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     */
    public void setStatus(Integer value) {
        this.status = value;
    }
}
