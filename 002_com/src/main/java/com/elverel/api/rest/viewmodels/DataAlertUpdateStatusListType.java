package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataAlertUpdateStatusListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataAlertUpdateStatusListType", propOrder = {"dataAlertUpdateStatus"})
public class DataAlertUpdateStatusListType {

    protected List<DataAlertUpdateStatusType> dataAlertUpdateStatus;

    /**
     * Gets the value of the dataAlertUpdateStatus property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<DataAlertUpdateStatusType> getDataAlertUpdateStatus() {
        if (dataAlertUpdateStatus == null) {
            dataAlertUpdateStatus = new ArrayList<DataAlertUpdateStatusType>();
        }
        return this.dataAlertUpdateStatus;
    }
}
