package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for webhookListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webhookListType", propOrder = {"webhook"})
public class WebhookListType {

    protected List<WebhookType> webhook;

    /**
     * Gets the value of the webhook property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<WebhookType> getWebhook() {
        if (webhook == null) {
            webhook = new ArrayList<WebhookType>();
        }
        return this.webhook;
    }
}
