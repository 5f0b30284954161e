package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, and elements are written in propOrder. Adding a field without listing
 * it there makes JAXB reject the type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SiteViewModel", propOrder = {
    "id",
    "name",
    "urlNamespace",
    "userQuota",
    "contentAdminMode",
    "storageQuota",
    "sheetImageEnabled",
    "extractEncryptionMode",
    "materializedViewsMode",
    "timeZone",
    "useDefaultTimeZone",
    "autoSuspendRefreshEnabled",
    "autoSuspendRefreshInactivityWindow"
})
public class SiteViewModel {

    // Primitive, so it is always written; it is 0 if never set.
    protected int id;
    @XmlElement(required = true)
    protected String name;
    @XmlElement(name = "url_namespace", required = true)
    protected String urlNamespace;
    // Nillable, so a null quota is written as an element with xsi:nil="true" rather than omitted.
    // The element is therefore always present.
    @XmlElement(name = "user_quota", required = true, type = Integer.class, nillable = true)
    protected Integer userQuota;
    // A plain int with no null state. It is always written and is 0 by default.
    @XmlElement(name = "content_admin_mode")
    protected int contentAdminMode;
    // Same nil handling as userQuota. A Long is used so the value can go beyond the int range.
    @XmlElement(name = "storage_quota", required = true, type = Long.class, nillable = true)
    protected Long storageQuota;
    @XmlElement(name = "sheet_image_enabled")
    protected boolean sheetImageEnabled;
    // required is not checked on marshal, so a null value is omitted.
    @XmlElement(name = "extract_encryption_mode", required = true)
    protected String extractEncryptionMode;
    // Neither required nor nillable, so the element is left out entirely when null, unlike the
    // nillable fields around it.
    @XmlElement(name = "materialized_views_mode")
    protected String materializedViewsMode;
    @XmlElement(name = "time_zone", required = true)
    protected String timeZone;
    // These three wrapper fields are all nillable, so null is written as xsi:nil instead of being
    // dropped.
    @XmlElement(name = "use_default_time_zone", required = true, type = Boolean.class, nillable = true)
    protected Boolean useDefaultTimeZone;
    @XmlElement(name = "auto_suspend_refresh_enabled", required = true, type = Boolean.class, nillable = true)
    protected Boolean autoSuspendRefreshEnabled;
    @XmlElement(name = "auto_suspend_refresh_inactivity_window", required = true, type = Integer.class, nillable = true)
    protected Integer autoSuspendRefreshInactivityWindow;

    public int getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     */
    public void setId(int value) {
        this.id = value;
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
     * Gets the value of the userQuota property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getUserQuota() {
        return userQuota;
    }

    /**
     * Sets the value of the userQuota property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setUserQuota(Integer value) {
        this.userQuota = value;
    }

    /**
     * Gets the value of the contentAdminMode property.
     * 
     */
    public int getContentAdminMode() {
        return contentAdminMode;
    }

    /**
     * Sets the value of the contentAdminMode property.
     * 
     */
    public void setContentAdminMode(int value) {
        this.contentAdminMode = value;
    }

    /**
     * Gets the value of the storageQuota property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getStorageQuota() {
        return storageQuota;
    }

    /**
     * Sets the value of the storageQuota property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setStorageQuota(Long value) {
        this.storageQuota = value;
    }

    /**
     * Gets the value of the sheetImageEnabled property.
     * 
     */
    public boolean isSheetImageEnabled() {
        return sheetImageEnabled;
    }

    /**
     * Sets the value of the sheetImageEnabled property.
     * 
     */
    public void setSheetImageEnabled(boolean value) {
        this.sheetImageEnabled = value;
    }

    /**
     * Gets the value of the extractEncryptionMode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExtractEncryptionMode() {
        return extractEncryptionMode;
    }

    /**
     * Sets the value of the extractEncryptionMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExtractEncryptionMode(String value) {
        this.extractEncryptionMode = value;
    }

    /**
     * Gets the value of the materializedViewsMode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMaterializedViewsMode() {
        return materializedViewsMode;
    }

    /**
     * Sets the value of the materializedViewsMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMaterializedViewsMode(String value) {
        this.materializedViewsMode = value;
    }

    /**
     * Gets the value of the timeZone property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Sets the value of the timeZone property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTimeZone(String value) {
        this.timeZone = value;
    }

    /**
     * Gets the value of the useDefaultTimeZone property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUseDefaultTimeZone() {
        // Returns a Boolean that may be null. Using it directly in a condition unboxes it and
        // throws NullPointerException when unset.
        return useDefaultTimeZone;
    }

    /**
     * Sets the value of the useDefaultTimeZone property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseDefaultTimeZone(Boolean value) {
        this.useDefaultTimeZone = value;
    }

    /**
     * Gets the value of the autoSuspendRefreshEnabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAutoSuspendRefreshEnabled() {
        // May be null; unboxing it in a condition throws when unset.
        return autoSuspendRefreshEnabled;
    }

    /**
     * Sets the value of the autoSuspendRefreshEnabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAutoSuspendRefreshEnabled(Boolean value) {
        this.autoSuspendRefreshEnabled = value;
    }

    /**
     * Gets the value of the autoSuspendRefreshInactivityWindow property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getAutoSuspendRefreshInactivityWindow() {
        // May be null; assigning it to an int throws NullPointerException when unset.
        return autoSuspendRefreshInactivityWindow;
    }

    /**
     * Sets the value of the autoSuspendRefreshInactivityWindow property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setAutoSuspendRefreshInactivityWindow(Integer value) {
        this.autoSuspendRefreshInactivityWindow = value;
    }

}
