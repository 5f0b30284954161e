package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for flowWarningsListContainerType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowWarningsListContainerType", propOrder = {
    "connectionWarnings",
    "nodeWarnings"
})
public class FlowWarningsListContainerType {

    // propOrder fixes the output order, so connectionWarnings is always written before
    // nodeWarnings. Both are optional children and are omitted when null.
    protected WarningListType connectionWarnings;
    protected WarningListType nodeWarnings;
    // This is an attribute, so it is not in propOrder. A null value drops it from the output, and
    // its text is not checked here.
    @XmlAttribute(name = "runMode")
    protected String runMode;

    /**
     * Gets the value of the connectionWarnings property.
     * 
     * @return
     *     possible object is
     *     {@link WarningListType }
     *     
     */
    public WarningListType getConnectionWarnings() {
        return connectionWarnings;
    }

    /**
     * Sets the value of the connectionWarnings property.
     * 
     * @param value
     *     allowed object is
     *     {@link WarningListType }
     *     
     */
    public void setConnectionWarnings(WarningListType value) {
        this.connectionWarnings = value;
    }

    /**
     * Gets the value of the nodeWarnings property.
     * 
     * @return
     *     possible object is
     *     {@link WarningListType }
     *     
     */
    public WarningListType getNodeWarnings() {
        return nodeWarnings;
    }

    /**
     * Sets the value of the nodeWarnings property.
     * 
     * @param value
     *     allowed object is
     *     {@link WarningListType }
     *     
     */
    public void setNodeWarnings(WarningListType value) {
        this.nodeWarnings = value;
    }

    /**
     * Gets the value of the runMode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRunMode() {
        return runMode;
    }

    /**
     * Sets the value of the runMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRunMode(String value) {
        this.runMode = value;
    }

}
