package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder names only contentManifestEntries, the single child element; the seven other fields
 * are attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contentMigrationManifestType", propOrder = {
    "contentManifestEntries"
})
public class ContentMigrationManifestType {

    // Each entry is written as a child element named "contentManifestEntries", in list order.
    protected List<ContentMigrationManifestEntryType> contentManifestEntries;
    @XmlAttribute(name = "sourceSiteUrlNamespace")
    protected String sourceSiteUrlNamespace;
    // sourceSiteLuid, destinationSiteLuid and destinationServerUrl are marked required, while the
    // namespace and key attributes are optional; the setters still accept null and nothing here
    // enforces it.
    @XmlAttribute(name = "sourceSiteLuid", required = true)
    protected String sourceSiteLuid;
    @XmlAttribute(name = "destinationSiteLuid", required = true)
    protected String destinationSiteLuid;
    @XmlAttribute(name = "destinationSiteUrlNamespace")
    protected String destinationSiteUrlNamespace;
    // A plain String; it is not parsed or checked as a URL here.
    @XmlAttribute(name = "destinationServerUrl", required = true)
    protected String destinationServerUrl;
    // Both public keys are stored as opaque attribute text; no key parsing or cryptography happens
    // in this class.
    @XmlAttribute(name = "sourcePublicEncryptionKey")
    protected String sourcePublicEncryptionKey;
    @XmlAttribute(name = "destinationPublicEncryptionKey")
    protected String destinationPublicEncryptionKey;

    /**
     * Gets the value of the contentManifestEntries property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contentManifestEntries property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContentManifestEntries().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ContentMigrationManifestEntryType }
     *
     *
     */
    public List<ContentMigrationManifestEntryType> getContentManifestEntries() {
        // Created on first call, so callers never see null; a manifest with no entries writes no
        // entry elements.
        if (contentManifestEntries == null) {
            contentManifestEntries = new ArrayList<ContentMigrationManifestEntryType>();
        }
        return this.contentManifestEntries;
    }

    /**
     * Gets the value of the sourceSiteUrlNamespace property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSourceSiteUrlNamespace() {
        return sourceSiteUrlNamespace;
    }

    /**
     * Sets the value of the sourceSiteUrlNamespace property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSourceSiteUrlNamespace(String value) {
        this.sourceSiteUrlNamespace = value;
    }

    /**
     * Gets the value of the sourceSiteLuid property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSourceSiteLuid() {
        return sourceSiteLuid;
    }

    /**
     * Sets the value of the sourceSiteLuid property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSourceSiteLuid(String value) {
        this.sourceSiteLuid = value;
    }

    /**
     * Gets the value of the destinationSiteLuid property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDestinationSiteLuid() {
        return destinationSiteLuid;
    }

    /**
     * Sets the value of the destinationSiteLuid property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDestinationSiteLuid(String value) {
        this.destinationSiteLuid = value;
    }

    /**
     * Gets the value of the destinationSiteUrlNamespace property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDestinationSiteUrlNamespace() {
        return destinationSiteUrlNamespace;
    }

    /**
     * Sets the value of the destinationSiteUrlNamespace property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDestinationSiteUrlNamespace(String value) {
        this.destinationSiteUrlNamespace = value;
    }

    /**
     * Gets the value of the destinationServerUrl property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDestinationServerUrl() {
        return destinationServerUrl;
    }

    /**
     * Sets the value of the destinationServerUrl property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDestinationServerUrl(String value) {
        this.destinationServerUrl = value;
    }

    /**
     * Gets the value of the sourcePublicEncryptionKey property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSourcePublicEncryptionKey() {
        return sourcePublicEncryptionKey;
    }

    /**
     * Sets the value of the sourcePublicEncryptionKey property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSourcePublicEncryptionKey(String value) {
        this.sourcePublicEncryptionKey = value;
    }

    /**
     * Gets the value of the destinationPublicEncryptionKey property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDestinationPublicEncryptionKey() {
        return destinationPublicEncryptionKey;
    }

    /**
     * Sets the value of the destinationPublicEncryptionKey property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDestinationPublicEncryptionKey(String value) {
        this.destinationPublicEncryptionKey = value;
    }

}
