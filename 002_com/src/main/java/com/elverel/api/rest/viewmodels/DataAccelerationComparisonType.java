package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataAccelerationComparisonType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataAccelerationComparisonType", propOrder = {})
public class DataAccelerationComparisonType {

    @XmlAttribute(name = "site")
    protected String site;
    @XmlAttribute(name = "sheetURI")
    protected String sheetURI;
    @XmlAttribute(name = "averageAcceleratedPLT")
    protected Double averageAcceleratedPLT;
    @XmlAttribute(name = "averageNonAcceleratedPLT")
    protected Double averageNonAcceleratedPLT;
    @XmlAttribute(name = "acceleratedSessionCount")
    protected Long acceleratedSessionCount;
    @XmlAttribute(name = "unacceleratedSessionCount")
    protected Long unacceleratedSessionCount;

    /**
     * Gets the value of the site property.
     */
    public String getSite() {
        return site;
    }

    /**
     * Sets the value of the site property.
     */
    public void setSite(String value) {
        this.site = value;
    }

    /**
     * Gets the value of the sheetURI property.
     */
    public String getSheetURI() {
        return sheetURI;
    }

    /**
     * Sets the value of the sheetURI property.
     */
    public void setSheetURI(String value) {
        this.sheetURI = value;
    }

    /**
     * Gets the value of the averageAcceleratedPLT property.
     */
    public Double getAverageAcceleratedPLT() {
        return averageAcceleratedPLT;
    }

    /**
     * Sets the value of the averageAcceleratedPLT property.
     */
    public void setAverageAcceleratedPLT(Double value) {
        this.averageAcceleratedPLT = value;
    }

    /**
     * Gets the value of the averageNonAcceleratedPLT property.
     */
    public Double getAverageNonAcceleratedPLT() {
        return averageNonAcceleratedPLT;
    }

    /**
     * Sets the value of the averageNonAcceleratedPLT property.
     */
    public void setAverageNonAcceleratedPLT(Double value) {
        this.averageNonAcceleratedPLT = value;
    }

    /**
     * Gets the value of the acceleratedSessionCount property.
     */
    public Long getAcceleratedSessionCount() {
        return acceleratedSessionCount;
    }

    /**
     * Sets the value of the acceleratedSessionCount property.
     */
    public void setAcceleratedSessionCount(Long value) {
        this.acceleratedSessionCount = value;
    }

    /**
     * Gets the value of the unacceleratedSessionCount property.
     */
    public Long getUnacceleratedSessionCount() {
        return unacceleratedSessionCount;
    }

    /**
     * Sets the value of the unacceleratedSessionCount property.
     */
    public void setUnacceleratedSessionCount(Long value) {
        this.unacceleratedSessionCount = value;
    }
}
