package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SiteSamlLoginViewModel complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SiteSamlLoginViewModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="siteName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="siteLuid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="urlNamespace" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="authSetting" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="isEmbeddedAuth" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SiteSamlLoginViewModel", propOrder = {
    "siteName",
    "siteLuid",
    "urlNamespace",
    "authSetting",
    "isEmbeddedAuth"
})
public class SiteSamlLoginViewModel {

    // Element names here are camelCase and come from the field names as written. required only
    // affects the schema, so a null string is left out of the output.
    @XmlElement(required = true)
    protected String siteName;
    @XmlElement(required = true)
    protected String siteLuid;
    @XmlElement(required = true)
    protected String urlNamespace;
    // The enum is written as a plain string element, using the XML value bound on
    // SiteUserAuthSetting.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected SiteUserAuthSetting authSetting;
    // A primitive boolean, always written and false when never set. An absent element on input
    // also reads false.
    protected boolean isEmbeddedAuth;

    /**
     * Gets the value of the siteName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSiteName() {
        return siteName;
    }

    /**
     * Sets the value of the siteName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSiteName(String value) {
        this.siteName = value;
    }

    /**
     * Gets the value of the siteLuid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSiteLuid() {
        return siteLuid;
    }

    /**
     * Sets the value of the siteLuid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSiteLuid(String value) {
        this.siteLuid = value;
    }

    /**
     * Gets the value of the urlNamespace property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUrlNamespace() {
        return urlNamespace;
    }

    /**
     * Sets the value of the urlNamespace property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUrlNamespace(String value) {
        this.urlNamespace = value;
    }

    /**
     * Gets the value of the authSetting property.
     * 
     * @return
     *     possible object is
     *     {@link SiteUserAuthSetting }
     *     
     */
    public SiteUserAuthSetting getAuthSetting() {
        return authSetting;
    }

    /**
     * Sets the value of the authSetting property.
     * 
     * @param value
     *     allowed object is
     *     {@link SiteUserAuthSetting }
     *     
     */
    public void setAuthSetting(SiteUserAuthSetting value) {
        this.authSetting = value;
    }

    /**
     * Gets the value of the isEmbeddedAuth property.
     * 
     */
    public boolean isIsEmbeddedAuth() {
        // The doubled "Is" comes from the field name isEmbeddedAuth. JAXB binds the field, not
        // this method.
        return isEmbeddedAuth;
    }

    /**
     * Sets the value of the isEmbeddedAuth property.
     * 
     */
    public void setIsEmbeddedAuth(boolean value) {
        this.isEmbeddedAuth = value;
    }

}
