package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for mobileSecuritySettingsListType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mobileSecuritySettingsListType", propOrder = {
    "mobileSecuritySettings"
})
public class MobileSecuritySettingsListType {

    // Items are PolicyType, yet each one is written as a mobileSecuritySettings element, because
    // the element name comes from the field.
    protected List<PolicyType> mobileSecuritySettings;

    /**
     * Gets the value of the mobileSecuritySettings property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the mobileSecuritySettings property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getMobileSecuritySettings().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link PolicyType }
     * 
     * 
     */
    public List<PolicyType> getMobileSecuritySettings() {
        // Created lazily, so the getter never returns null. An empty list writes no elements.
        if (mobileSecuritySettings == null) {
            mobileSecuritySettings = new ArrayList<PolicyType>();
        }
        return this.mobileSecuritySettings;
    }

}
