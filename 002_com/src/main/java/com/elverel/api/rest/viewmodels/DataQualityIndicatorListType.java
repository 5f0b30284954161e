package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataQualityIndicatorListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataQualityIndicatorListType", propOrder = {"dataQualityIndicator"})
public class DataQualityIndicatorListType {

    protected List<DataQualityIndicatorType> dataQualityIndicator;

    /**
     * Gets the value of the dataQualityIndicator property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<DataQualityIndicatorType> getDataQualityIndicator() {
        if (dataQualityIndicator == null) {
            dataQualityIndicator = new ArrayList<DataQualityIndicatorType>();
        }
        return this.dataQualityIndicator;
    }
}
