/*
 * Maps a role to XML with id, name and display_name as attributes and an optional capabilities
 * element holding a capability list.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleViewModel", propOrder = {"capabilities"})
public class RoleViewModel {

    // Primitive, so a role read without an id attribute gets 0, and marshalling always writes id,
    // even when it was never set.
    @XmlAttribute(name = "id")
    protected int id;

    @XmlAttribute(name = "name")
    protected String name;

    @XmlAttribute(name = "display_name")
    protected String displayName;

    // Null when the element is absent; marshalling then omits it.
    @XmlElement(name = "capabilities")
    protected CapabilityViewModelList capabilities;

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public CapabilityViewModelList getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(CapabilityViewModelList value) {
        this.capabilities = value;
    }
}
