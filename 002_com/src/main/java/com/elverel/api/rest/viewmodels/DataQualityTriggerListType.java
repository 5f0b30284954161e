package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataQualityTriggerListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataQualityTriggerListType", propOrder = {"dataQualityTrigger"})
public class DataQualityTriggerListType {

    protected List<DataQualityTriggerType> dataQualityTrigger;

    /**
     * Gets the value of the dataQualityTrigger property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<DataQualityTriggerType> getDataQualityTrigger() {
        if (dataQualityTrigger == null) {
            dataQualityTrigger = new ArrayList<DataQualityTriggerType>();
        }
        return this.dataQualityTrigger;
    }
}
