package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Key payload whose elements are all required strings, written in propOrder sequence. No value is
 * parsed or checked here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyInfoViewModel", propOrder = {
        "keyname",
        "modulus",
        "exponent",
        "sessionToken",
        "keyId",
        "supportedSymmetricAlgorithms"
})
public class KeyInfoViewModel {

    @XmlElement(required = true)
    protected String keyname;
    // modulus and exponent are carried as opaque strings. Their encoding is set by whatever code
    // fills them in.
    @XmlElement(required = true)
    protected String modulus;
    @XmlElement(required = true)
    protected String exponent;
    // These Java fields are marshalled under snake case element names.
    @XmlElement(name = "session_token", required = true)
    protected String sessionToken;
    @XmlElement(name = "key_id", required = true)
    protected String keyId;
    @XmlElement(name = "supported_symmetric_algorithms", required = true)
    protected String supportedSymmetricAlgorithms;

    /**
     * Gets the value of the keyname property.
     */
    public String getKeyname() {
        return keyname;
    }

    /**
     * Sets the value of the keyname property.
     */
    public void setKeyname(String value) {
        this.keyname = value;
    }

    /**
     * Gets the value of the modulus property.
     */
    public String getModulus() {
        return modulus;
    }

    /**
     * Sets the value of the modulus property.
     */
    public void setModulus(String value) {
        this.modulus = value;
    }

    /**
     * Gets the value of the exponent property.
     */
    public String getExponent() {
        return exponent;
    }

    /**
     * Sets the value of the exponent property.
     */
    public void setExponent(String value) {
        this.exponent = value;
    }

    /**
     * Gets the value of the sessionToken property.
     */
    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * Sets the value of the sessionToken property.
     */
    public void setSessionToken(String value) {
        this.sessionToken = value;
    }

    /**
     * Gets the value of the keyId property.
     */
    public String getKeyId() {
        return keyId;
    }

    /**
     * Sets the value of the keyId property.
     */
    public void setKeyId(String value) {
        this.keyId = value;
    }

    /**
     * Gets the value of the supportedSymmetricAlgorithms property.
     */
    public String getSupportedSymmetricAlgorithms() {
        return supportedSymmetricAlgorithms;
    }

    /**
     * Sets the value of the supportedSymmetricAlgorithms property.
     */
    public void setSupportedSymmetricAlgorithms(String value) {
        this.supportedSymmetricAlgorithms = value;
    }

}
