/*
 * Pairs a capability's id and name with whether it is allowed, all carried as attributes.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GrantedCapabilityViewModel", propOrder = {})
public class GrantedCapabilityViewModel {

    @XmlAttribute(name = "id")
    protected int id;

    @XmlAttribute(name = "name")
    protected String name;

    // A Boolean wrapper, so it has three states: true, false, or null when the is_allowed
    // attribute is absent; a null value is also left out of output.
    @XmlAttribute(name = "is_allowed")
    protected Boolean isAllowed;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Boolean getIsAllowed() {
        return isAllowed;
    }

    public void setIsAllowed(Boolean value) {
        this.isAllowed = value;
    }

    // Returns the same field as getIsAllowed, null included, so unboxing the result into a
    // primitive boolean throws NullPointerException when the attribute was absent.
    public Boolean isIsAllowed() {
        return isAllowed;
    }
}
