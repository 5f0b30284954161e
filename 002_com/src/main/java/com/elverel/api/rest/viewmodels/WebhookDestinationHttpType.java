package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for webhookDestinationHttpType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webhookDestinationHttpType", propOrder = {})
public class WebhookDestinationHttpType {

    @XmlAttribute(name = "url")
    protected String url;
    @XmlAttribute(name = "method")
    protected String method;

    /**
     * Gets the value of the url property.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     */
    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the method property.
     */
    public String getMethod() {
        return method;
    }

    /**
     * Sets the value of the method property.
     */
    public void setMethod(String value) {
        this.method = value;
    }
}
