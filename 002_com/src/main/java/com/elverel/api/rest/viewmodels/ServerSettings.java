package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for serverSettings complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serverSettings", propOrder = {})
public class ServerSettings {

    @XmlAttribute(name = "oAuthEnabled")
    protected Boolean oAuthEnabled;
    @XmlAttribute(name = "offlineInteractionSupportedPhase")
    protected Integer offlineInteractionSupportedPhase;
    @XmlAttribute(name = "sheetImageMaxAgeCeiling")
    protected Integer sheetImageMaxAgeCeiling;
    @XmlAttribute(name = "sheetImageMaxAgeFloor")
    protected Integer sheetImageMaxAgeFloor;

    /**
     * Gets the value of the oAuthEnabled property.
     */
    public Boolean isOAuthEnabled() {
        return oAuthEnabled;
    }

    /**
     * Sets the value of the oAuthEnabled property.
     */
    public void setOAuthEnabled(Boolean value) {
        this.oAuthEnabled = value;
    }

    /**
     * Gets the value of the offlineInteractionSupportedPhase property.
     */
    public Integer getOfflineInteractionSupportedPhase() {
        return offlineInteractionSupportedPhase;
    }

    /**
     * Sets the value of the offlineInteractionSupportedPhase property.
     */
    public void setOfflineInteractionSupportedPhase(Integer value) {
        this.offlineInteractionSupportedPhase = value;
    }

    /**
     * Gets the value of the sheetImageMaxAgeCeiling property.
     */
    public Integer getSheetImageMaxAgeCeiling() {
        return sheetImageMaxAgeCeiling;
    }

    /**
     * Sets the value of the sheetImageMaxAgeCeiling property.
     */
    public void setSheetImageMaxAgeCeiling(Integer value) {
        this.sheetImageMaxAgeCeiling = value;
    }

    /**
     * Gets the value of the sheetImageMaxAgeFloor property.
     */
    public Integer getSheetImageMaxAgeFloor() {
        return sheetImageMaxAgeFloor;
    }

    /**
     * Sets the value of the sheetImageMaxAgeFloor property.
     */
    public void setSheetImageMaxAgeFloor(Integer value) {
        this.sheetImageMaxAgeFloor = value;
    }
}
