package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataAccelerationInfoType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataAccelerationInfoType", propOrder = {})
public class DataAccelerationInfoType {

    @XmlAttribute(name = "accelerateNow")
    protected Boolean accelerateNow;
    @XmlAttribute(name = "accelerationEnabled")
    protected Boolean accelerationEnabled;
    @XmlAttribute(name = "accelerationStatus")
    protected AccelerationStatusType accelerationStatus;
    @XmlAttribute(name = "lastUpdatedAt")
    protected String lastUpdatedAt;

    /**
     * Gets the value of the accelerateNow property.
     */
    public Boolean isAccelerateNow() {
        return accelerateNow;
    }

    /**
     * Sets the value of the accelerateNow property.
     */
    public void setAccelerateNow(Boolean value) {
        this.accelerateNow = value;
    }

    /**
     * Gets the value of the accelerationEnabled property.
     */
    public Boolean isAccelerationEnabled() {
        return accelerationEnabled;
    }

    /**
     * Sets the value of the accelerationEnabled property.
     */
    public void setAccelerationEnabled(Boolean value) {
        this.accelerationEnabled = value;
    }

    /**
     * Gets the value of the accelerationStatus property.
     */
    public AccelerationStatusType getAccelerationStatus() {
        return accelerationStatus;
    }

    /**
     * Sets the value of the accelerationStatus property.
     */
    public void setAccelerationStatus(AccelerationStatusType value) {
        this.accelerationStatus = value;
    }

    /**
     * Gets the value of the lastUpdatedAt property.
     */
    public String getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    /**
     * Sets the value of the lastUpdatedAt property.
     */
    public void setLastUpdatedAt(String value) {
        this.lastUpdatedAt = value;
    }
}
