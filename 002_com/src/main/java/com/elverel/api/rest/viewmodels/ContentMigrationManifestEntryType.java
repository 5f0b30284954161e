package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Every field is an attribute, so there is no propOrder and a null field is left out of the
 * output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contentMigrationManifestEntryType")
public class ContentMigrationManifestEntryType {

    /**
     * contentType, contentLuid, contentToken and payloadType are required only in the schema; the
     * setters accept null and nothing here checks them.
     */
    @XmlAttribute(name = "contentType", required = true)
    protected String contentType;
    @XmlAttribute(name = "contentLuid", required = true)
    protected String contentLuid;
    @XmlAttribute(name = "contentToken", required = true)
    protected String contentToken;
    /**
     * Binds by constant name, for example "EMBEDDED_CREDENTIAL"; any other text has no matching
     * constant.
     */
    @XmlAttribute(name = "payloadType", required = true)
    protected ContentManifestPayloadType payloadType;
    /**
     * Stored and written as opaque text; this class neither encrypts nor decrypts it.
     */
    @XmlAttribute(name = "encryptedPayload")
    protected String encryptedPayload;
    /**
     * The schema type is the unbounded integer, but the field is an Integer, so only int-range
     * values fit; Adapter3 is applied at binding.
     */
    @XmlAttribute(name = "sequenceNumber")
    @XmlJavaTypeAdapter(Adapter3 .class)
    @XmlSchemaType(name = "integer")
    protected Integer sequenceNumber;

    /**
     * Gets the value of the contentType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Sets the value of the contentType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setContentType(String value) {
        this.contentType = value;
    }

    /**
     * Gets the value of the contentLuid property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getContentLuid() {
        return contentLuid;
    }

    /**
     * Sets the value of the contentLuid property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setContentLuid(String value) {
        this.contentLuid = value;
    }

    /**
     * Gets the value of the contentToken property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getContentToken() {
        return contentToken;
    }

    /**
     * Sets the value of the contentToken property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setContentToken(String value) {
        this.contentToken = value;
    }

    /**
     * Gets the value of the payloadType property.
     *
     * @return
     *     possible object is
     *     {@link ContentManifestPayloadType }
     *
     */
    public ContentManifestPayloadType getPayloadType() {
        return payloadType;
    }

    /**
     * Sets the value of the payloadType property.
     *
     * @param value
     *     allowed object is
     *     {@link ContentManifestPayloadType }
     *
     */
    public void setPayloadType(ContentManifestPayloadType value) {
        this.payloadType = value;
    }

    /**
     * Gets the value of the encryptedPayload property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEncryptedPayload() {
        return encryptedPayload;
    }

    /**
     * Sets the value of the encryptedPayload property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEncryptedPayload(String value) {
        this.encryptedPayload = value;
    }

    /**
     * Gets the value of the sequenceNumber property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getSequenceNumber() {
        // Null when the attribute was absent; unboxing into int without a check throws
        // NullPointerException.
        return sequenceNumber;
    }

    /**
     * Sets the value of the sequenceNumber property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setSequenceNumber(Integer value) {
        this.sequenceNumber = value;
    }

}
