package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * All four values are attributes, so there is no element order and null fields are omitted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectionCredentialsType")
public class ConnectionCredentialsType {

    /**
     * A String, not a Boolean: any text set here is written unchanged, with no true/false check.
     */
    @XmlAttribute(name = "embed")
    protected String embed;
    @XmlAttribute(name = "name")
    protected String name;
    /**
     * Also plain text; the attribute name keeps the capital A, "oAuth".
     */
    @XmlAttribute(name = "oAuth")
    protected String oAuth;
    /**
     * Written as plain attribute text whenever non-null.
     */
    @XmlAttribute(name = "password")
    protected String password;

    /**
     * Gets the value of the embed property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEmbed() {
        return embed;
    }

    /**
     * Sets the value of the embed property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEmbed(String value) {
        this.embed = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the oAuth property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOAuth() {
        // Binding uses the field and its attribute name "oAuth", not this getter's name.
        return oAuth;
    }

    /**
     * Sets the value of the oAuth property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOAuth(String value) {
        this.oAuth = value;
    }

    /**
     * Gets the value of the password property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPassword(String value) {
        this.password = value;
    }

}
