package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataAlertListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataAlertListType", propOrder = {"dataAlert"})
public class DataAlertListType {

    protected List<DataAlertType> dataAlert;

    /**
     * Gets the value of the dataAlert property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<DataAlertType> getDataAlert() {
        if (dataAlert == null) {
            dataAlert = new ArrayList<DataAlertType>();
        }
        return this.dataAlert;
    }
}
