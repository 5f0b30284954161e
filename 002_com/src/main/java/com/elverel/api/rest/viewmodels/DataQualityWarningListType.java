package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataQualityWarningListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataQualityWarningListType", propOrder = {"dataQualityWarning"})
public class DataQualityWarningListType {

    protected List<DataQualityWarningType> dataQualityWarning;

    /**
     * Gets the value of the dataQualityWarning property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<DataQualityWarningType> getDataQualityWarning() {
        if (dataQualityWarning == null) {
            dataQualityWarning = new ArrayList<DataQualityWarningType>();
        }
        return this.dataQualityWarning;
    }
}
