package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * No propOrder because every field is an attribute; a null field is omitted from the output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectedApplicationSecretType")
public class ConnectedApplicationSecretType {

    /**
     * The attribute is named "value" and is written as plain text whenever non-null.
     */
    @XmlAttribute(name = "value")
    protected String value;
    @XmlAttribute(name = "id")
    protected String id;
    /**
     * Kept as text in Java; Adapter1 is applied during binding and the schema type is dateTime.
     */
    @XmlAttribute(name = "createdAt")
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected String createdAt;

    /**
     * Gets the value of the value property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the createdAt property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the value of the createdAt property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCreatedAt(String value) {
        this.createdAt = value;
    }

}
