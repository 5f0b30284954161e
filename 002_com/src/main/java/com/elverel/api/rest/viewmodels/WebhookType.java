package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for webhookType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webhookType", propOrder = {"owner", "webhookDestination", "webhookSource"})
public class WebhookType {

    @XmlAttribute(name = "event")
    protected String event;
    @XmlAttribute(name = "name")
    protected String name;
    protected UserType owner;
    @XmlAttribute(name = "statusChangeReason")
    protected String statusChangeReason;
    protected WebhookDestinationType webhookDestination;
    protected WebhookSourceType webhookSource;
    @XmlAttribute(name = "isEnabled")
    protected Boolean isEnabled;
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Gets the value of the event property.
     */
    public String getEvent() {
        return event;
    }

    /**
     * Sets the value of the event property.
     */
    public void setEvent(String value) {
        this.event = value;
    }

    /**
     * Gets the value of the name property.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the owner property.
     */
    public UserType getOwner() {
        return owner;
    }

    /**
     * Sets the value of the owner property.
     */
    public void setOwner(UserType value) {
        this.owner = value;
    }

    /**
     * Gets the value of the statusChangeReason property.
     */
    public String getStatusChangeReason() {
        return statusChangeReason;
    }

    /**
     * Sets the value of the statusChangeReason property.
     */
    public void setStatusChangeReason(String value) {
        this.statusChangeReason = value;
    }

    /**
     * Gets the value of the webhookDestination property.
     */
    public WebhookDestinationType getWebhookDestination() {
        return webhookDestination;
    }

    /**
     * Sets the value of the webhookDestination property.
     */
    public void setWebhookDestination(WebhookDestinationType value) {
        this.webhookDestination = value;
    }

    /**
     * Gets the value of the webhookSource property.
     */
    public WebhookSourceType getWebhookSource() {
        return webhookSource;
    }

    /**
     * Sets the value of the webhookSource property.
     */
    public void setWebhookSource(WebhookSourceType value) {
        this.webhookSource = value;
    }

    /**
     * Gets the value of the isEnabled property.
     */
    public Boolean isIsEnabled() {
        return isEnabled;
    }

    /**
     * Sets the value of the isEnabled property.
     */
    public void setIsEnabled(Boolean value) {
        this.isEnabled = value;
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
