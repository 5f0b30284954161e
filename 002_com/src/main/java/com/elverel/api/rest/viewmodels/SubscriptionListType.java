package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for subscriptionListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "subscriptionListType", propOrder = {"subscription"})
public class SubscriptionListType {

    protected List<SubscriptionType> subscription;

    /**
     * Gets the value of the subscription property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<SubscriptionType> getSubscription() {
        if (subscription == null) {
            subscription = new ArrayList<SubscriptionType>();
        }
        return this.subscription;
    }
}
