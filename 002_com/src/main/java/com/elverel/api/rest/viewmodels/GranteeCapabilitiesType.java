package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for granteeCapabilitiesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "granteeCapabilitiesType", propOrder = {"capabilities", "group", "user"})
public class GranteeCapabilitiesType {

    protected GranteeCapabilitiesType.Capabilities capabilities;
    protected GroupType group;
    protected UserType user;

    /**
     * Gets the value of the capabilities property.
     */
    public GranteeCapabilitiesType.Capabilities getCapabilities() {
        return capabilities;
    }

    /**
     * Sets the value of the capabilities property.
     */
    public void setCapabilities(GranteeCapabilitiesType.Capabilities value) {
        this.capabilities = value;
    }

    /**
     * Gets the value of the group property.
     */
    public GroupType getGroup() {
        return group;
    }

    /**
     * Sets the value of the group property.
     */
    public void setGroup(GroupType value) {
        this.group = value;
    }

    /**
     * Gets the value of the user property.
     */
    public UserType getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     */
    public void setUser(UserType value) {
        this.user = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"capability"})
    public static class Capabilities {

        protected List<CapabilityType> capability;

        /**
         * Gets the value of the capability property: the live list, created on first use;
         * changes to it are changes to this object.
         */
        public List<CapabilityType> getCapability() {
            if (capability == null) {
                capability = new ArrayList<CapabilityType>();
            }
            return this.capability;
        }
    }
}
