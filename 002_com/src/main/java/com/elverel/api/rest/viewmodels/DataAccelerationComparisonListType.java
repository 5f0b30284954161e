package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataAccelerationComparisonListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataAccelerationComparisonListType", propOrder = {"comparisonRecord"})
public class DataAccelerationComparisonListType {

    protected List<DataAccelerationComparisonType> comparisonRecord;

    /**
     * Gets the value of the comparisonRecord property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<DataAccelerationComparisonType> getComparisonRecord() {
        if (comparisonRecord == null) {
            comparisonRecord = new ArrayList<DataAccelerationComparisonType>();
        }
        return this.comparisonRecord;
    }
}
