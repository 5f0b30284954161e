package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RefreshOptionViewModel complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RefreshOptionViewModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="suggestion" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="server_supported" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="online_sync_supported" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RefreshOptionViewModel", propOrder = {
    "suggestion",
    "serverSupported",
    "onlineSyncSupported"
})
public class RefreshOptionViewModel {

    // required only affects the schema, so a null suggestion is omitted on output rather than
    // written empty.
    @XmlElement(required = true)
    protected String suggestion;
    // Primitive booleans are always written, as false when never set, and an absent element on
    // input also reads false. The element names use underscores while the Java fields are
    // camelCase.
    @XmlElement(name = "server_supported")
    protected boolean serverSupported;
    @XmlElement(name = "online_sync_supported")
    protected boolean onlineSyncSupported;

    /**
     * Gets the value of the suggestion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSuggestion() {
        return suggestion;
    }

    /**
     * Sets the value of the suggestion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSuggestion(String value) {
        this.suggestion = value;
    }

    /**
     * Gets the value of the serverSupported property.
     * 
     */
    public boolean isServerSupported() {
        return serverSupported;
    }

    /**
     * Sets the value of the serverSupported property.
     * 
     */
    public void setServerSupported(boolean value) {
        this.serverSupported = value;
    }

    /**
     * Gets the value of the onlineSyncSupported property.
     * 
     */
    public boolean isOnlineSyncSupported() {
        return onlineSyncSupported;
    }

    /**
     * Sets the value of the onlineSyncSupported property.
     * 
     */
    public void setOnlineSyncSupported(boolean value) {
        this.onlineSyncSupported = value;
    }

}
