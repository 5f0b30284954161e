package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for serverInfo complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serverInfo", propOrder = {"productVersion", "serverSettings"})
public class ServerInfo {

    @XmlAttribute(name = "platform")
    protected String platform;
    @XmlAttribute(name = "prepConductorVersion")
    protected String prepConductorVersion;
    protected ProductVersion productVersion;
    @XmlAttribute(name = "restApiVersion")
    protected String restApiVersion;
    protected ServerSettings serverSettings;

    /**
     * Gets the value of the platform property.
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Sets the value of the platform property.
     */
    public void setPlatform(String value) {
        this.platform = value;
    }

    /**
     * Gets the value of the prepConductorVersion property.
     */
    public String getPrepConductorVersion() {
        return prepConductorVersion;
    }

    /**
     * Sets the value of the prepConductorVersion property.
     */
    public void setPrepConductorVersion(String value) {
        this.prepConductorVersion = value;
    }

    /**
     * Gets the value of the productVersion property.
     */
    public ProductVersion getProductVersion() {
        return productVersion;
    }

    /**
     * Sets the value of the productVersion property.
     */
    public void setProductVersion(ProductVersion value) {
        this.productVersion = value;
    }

    /**
     * Gets the value of the restApiVersion property.
     */
    public String getRestApiVersion() {
        return restApiVersion;
    }

    /**
     * Sets the value of the restApiVersion property.
     */
    public void setRestApiVersion(String value) {
        this.restApiVersion = value;
    }

    /**
     * Gets the value of the serverSettings property.
     */
    public ServerSettings getServerSettings() {
        return serverSettings;
    }

    /**
     * Sets the value of the serverSettings property.
     */
    public void setServerSettings(ServerSettings value) {
        this.serverSettings = value;
    }
}
