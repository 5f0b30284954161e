package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for userActivationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userActivationType", propOrder = {})
public class UserActivationType {

    @XmlAttribute(name = "userActive")
    protected Boolean userActive;

    /**
     * Gets the value of the userActive property.
     */
    public Boolean isUserActive() {
        return userActive;
    }

    /**
     * Sets the value of the userActive property.
     */
    public void setUserActive(Boolean value) {
        this.userActive = value;
    }
}
