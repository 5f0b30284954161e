package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Fields are bound directly, so getters and setters play no part in marshalling. These elements
 * follow the inherited SimpleSiteUserViewModel elements in this order, and renaming a field means
 * updating propOrder too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SiteUserViewModel", propOrder = {
    "name",
    "friendlyName",
    "loginAt",
    "email",
    "licensingLevel",
    "administrator",
    "adminType",
    "publisher",
    "rawDataSuppressor",
    "userId",
    "siteId",
    "quotas"
})
public class SiteUserViewModel
    extends SimpleSiteUserViewModel {

    // required only shapes the generated schema. Marshalling does not check it, so a null String
    // here is simply left out.
    @XmlElement(required = true)
    protected String name;
    @XmlElement(name = "friendly_name", required = true)
    protected String friendlyName;
    // Written in xs:dateTime lexical form, with the time zone only if the calendar carries one.
    @XmlElement(name = "login_at", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar loginAt;
    @XmlElement(required = true)
    protected String email;
    @XmlElement(name = "licensing_level", required = true)
    protected String licensingLevel;
    // This field is primitive and unannotated. It is always written as an "administrator" element
    // and reads false when never set, so the element can never be absent.
    protected boolean administrator;
    // Nothing here keeps adminType consistent with administrator; each is set on its own.
    @XmlElement(name = "admin_type", required = true)
    protected String adminType;
    // Also primitive, so it is always written and defaults to false.
    protected boolean publisher;
    // This field is always written under its snake_case name and defaults to false.
    @XmlElement(name = "raw_data_suppressor")
    protected boolean rawDataSuppressor;
    @XmlElement(name = "user_id", required = true)
    protected String userId;
    @XmlElement(name = "site_id", required = true)
    protected String siteId;
    // Without an annotation the element is named "quotas". It is left out entirely when null.
    protected QuotaViewModel quotas;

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
     * Gets the value of the friendlyName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Sets the value of the friendlyName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFriendlyName(String value) {
        this.friendlyName = value;
    }

    /**
     * Gets the value of the loginAt property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getLoginAt() {
        // Returns the stored calendar, not a copy. XMLGregorianCalendar is mutable, so changes
        // made by the caller alter this model.
        return loginAt;
    }

    /**
     * Sets the value of the loginAt property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setLoginAt(XMLGregorianCalendar value) {
        // Keeps the caller's instance, so later changes to it show up here and in the marshalled
        // output.
        this.loginAt = value;
    }

    /**
     * Gets the value of the email property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets the value of the email property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmail(String value) {
        this.email = value;
    }

    /**
     * Gets the value of the licensingLevel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLicensingLevel() {
        return licensingLevel;
    }

    /**
     * Sets the value of the licensingLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLicensingLevel(String value) {
        this.licensingLevel = value;
    }

    /**
     * Gets the value of the administrator property.
     * 
     */
    public boolean isAdministrator() {
        return administrator;
    }

    /**
     * Sets the value of the administrator property.
     * 
     */
    public void setAdministrator(boolean value) {
        this.administrator = value;
    }

    /**
     * Gets the value of the adminType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAdminType() {
        return adminType;
    }

    /**
     * Sets the value of the adminType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAdminType(String value) {
        this.adminType = value;
    }

    /**
     * Gets the value of the publisher property.
     * 
     */
    public boolean isPublisher() {
        return publisher;
    }

    /**
     * Sets the value of the publisher property.
     * 
     */
    public void setPublisher(boolean value) {
        this.publisher = value;
    }

    /**
     * Gets the value of the rawDataSuppressor property.
     * 
     */
    public boolean isRawDataSuppressor() {
        return rawDataSuppressor;
    }

    /**
     * Sets the value of the rawDataSuppressor property.
     * 
     */
    public void setRawDataSuppressor(boolean value) {
        this.rawDataSuppressor = value;
    }

    /**
     * Gets the value of the userId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the value of the userId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserId(String value) {
        this.userId = value;
    }

    /**
     * Gets the value of the siteId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSiteId() {
        return siteId;
    }

    /**
     * Sets the value of the siteId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSiteId(String value) {
        this.siteId = value;
    }

    /**
     * Gets the value of the quotas property.
     * 
     * @return
     *     possible object is
     *     {@link QuotaViewModel }
     *     
     */
    public QuotaViewModel getQuotas() {
        return quotas;
    }

    /**
     * Sets the value of the quotas property.
     * 
     * @param value
     *     allowed object is
     *     {@link QuotaViewModel }
     *     
     */
    public void setQuotas(QuotaViewModel value) {
        this.quotas = value;
    }

}
