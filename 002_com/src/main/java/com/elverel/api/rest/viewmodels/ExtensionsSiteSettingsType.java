package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for extensionsSiteSettingsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extensionsSiteSettingsType", propOrder = {"safeList"})
public class ExtensionsSiteSettingsType {

    protected List<ExtensionsSafeListEntry> safeList;
    @XmlAttribute(name = "extensionsEnabled")
    protected Boolean extensionsEnabled;
    @XmlAttribute(name = "useDefaultSetting")
    protected Boolean useDefaultSetting;

    /**
     * Gets the value of the safeList property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<ExtensionsSafeListEntry> getSafeList() {
        if (safeList == null) {
            safeList = new ArrayList<ExtensionsSafeListEntry>();
        }
        return this.safeList;
    }

    /**
     * Gets the value of the extensionsEnabled property.
     */
    public Boolean isExtensionsEnabled() {
        return extensionsEnabled;
    }

    /**
     * Sets the value of the extensionsEnabled property.
     */
    public void setExtensionsEnabled(Boolean value) {
        this.extensionsEnabled = value;
    }

    /**
     * Gets the value of the useDefaultSetting property.
     */
    public Boolean isUseDefaultSetting() {
        return useDefaultSetting;
    }

    /**
     * Sets the value of the useDefaultSetting property.
     */
    public void setUseDefaultSetting(Boolean value) {
        this.useDefaultSetting = value;
    }
}
