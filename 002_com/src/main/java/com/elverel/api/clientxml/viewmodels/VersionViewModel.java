package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists only elements. version is an attribute and takes no part in element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VersionViewModel", propOrder = {
    "apiVersion",
    "serverApiVersion",
    "documentVersion",
    "productVersion",
    "externalVersion",
    "build",
    "maxAllowedDocumentVersion",
    "publishingMethod",
    "mobileApiVersion",
    "minMobileApiVersion",
    "metadataApiVersion"
})
public class VersionViewModel {

    // All version values are plain text, and nothing here parses or checks them. Compared as
    // strings they do not sort numerically; for example, "10.0" sorts before "9.0".
    @XmlElement(name = "api_version", required = true)
    protected String apiVersion;
    @XmlElement(name = "server_api_version", required = true)
    protected String serverApiVersion;
    @XmlElement(name = "document_version", required = true)
    protected String documentVersion;
    @XmlElement(name = "product_version", required = true)
    protected String productVersion;
    @XmlElement(name = "external_version", required = true)
    protected String externalVersion;
    // Without a name override the element is written as "build".
    @XmlElement(required = true)
    protected String build;
    // Nothing here checks this value against documentVersion; both are set on their own.
    @XmlElement(name = "max_allowed_document_version", required = true)
    protected String maxAllowedDocumentVersion;
    @XmlElement(name = "publishing_method", required = true)
    protected String publishingMethod;
    @XmlElement(name = "mobile_api_version", required = true)
    protected String mobileApiVersion;
    // Nothing here checks that this is not above mobileApiVersion.
    @XmlElement(name = "min_mobile_api_version", required = true)
    protected String minMobileApiVersion;
    @XmlElement(name = "metadata_api_version", required = true)
    protected String metadataApiVersion;
    // Written as a version attribute on the element this type is bound to, not as a child element.
    // It is left out when null.
    @XmlAttribute(name = "version")
    protected String version;

    /**
     * Gets the value of the apiVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApiVersion() {
        return apiVersion;
    }

    /**
     * Sets the value of the apiVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApiVersion(String value) {
        this.apiVersion = value;
    }

    /**
     * Gets the value of the serverApiVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServerApiVersion() {
        return serverApiVersion;
    }

    /**
     * Sets the value of the serverApiVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServerApiVersion(String value) {
        this.serverApiVersion = value;
    }

    /**
     * Gets the value of the documentVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDocumentVersion() {
        return documentVersion;
    }

    /**
     * Sets the value of the documentVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDocumentVersion(String value) {
        this.documentVersion = value;
    }

    /**
     * Gets the value of the productVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductVersion() {
        return productVersion;
    }

    /**
     * Sets the value of the productVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductVersion(String value) {
        this.productVersion = value;
    }

    /**
     * Gets the value of the externalVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExternalVersion() {
        return externalVersion;
    }

    /**
     * Sets the value of the externalVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExternalVersion(String value) {
        this.externalVersion = value;
    }

    /**
     * Gets the value of the build property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBuild() {
        return build;
    }

    /**
     * Sets the value of the build property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBuild(String value) {
        this.build = value;
    }

    /**
     * Gets the value of the maxAllowedDocumentVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMaxAllowedDocumentVersion() {
        return maxAllowedDocumentVersion;
    }

    /**
     * Sets the value of the maxAllowedDocumentVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMaxAllowedDocumentVersion(String value) {
        this.maxAllowedDocumentVersion = value;
    }

    /**
     * Gets the value of the publishingMethod property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPublishingMethod() {
        return publishingMethod;
    }

    /**
     * Sets the value of the publishingMethod property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPublishingMethod(String value) {
        this.publishingMethod = value;
    }

    /**
     * Gets the value of the mobileApiVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMobileApiVersion() {
        return mobileApiVersion;
    }

    /**
     * Sets the value of the mobileApiVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMobileApiVersion(String value) {
        this.mobileApiVersion = value;
    }

    /**
     * Gets the value of the minMobileApiVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMinMobileApiVersion() {
        return minMobileApiVersion;
    }

    /**
     * Sets the value of the minMobileApiVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMinMobileApiVersion(String value) {
        this.minMobileApiVersion = value;
    }

    /**
     * Gets the value of the metadataApiVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMetadataApiVersion() {
        return metadataApiVersion;
    }

    /**
     * Sets the value of the metadataApiVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMetadataApiVersion(String value) {
        this.metadataApiVersion = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
