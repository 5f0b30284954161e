package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataAlertsRecipientListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataAlertsRecipientListType", propOrder = {"recipient"})
public class DataAlertsRecipientListType {

    protected List<DataAlertsRecipientType> recipient;

    /**
     * Gets the value of the recipient property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<DataAlertsRecipientType> getRecipient() {
        if (recipient == null) {
            recipient = new ArrayList<DataAlertsRecipientType>();
        }
        return this.recipient;
    }
}
