package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for webhookDestinationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webhookDestinationType", propOrder = {"webhookDestinationHttp"})
public class WebhookDestinationType {

    protected WebhookDestinationHttpType webhookDestinationHttp;

    /**
     * Gets the value of the webhookDestinationHttp property.
     */
    public WebhookDestinationHttpType getWebhookDestinationHttp() {
        return webhookDestinationHttp;
    }

    /**
     * Sets the value of the webhookDestinationHttp property.
     */
    public void setWebhookDestinationHttp(WebhookDestinationHttpType value) {
        this.webhookDestinationHttp = value;
    }
}
