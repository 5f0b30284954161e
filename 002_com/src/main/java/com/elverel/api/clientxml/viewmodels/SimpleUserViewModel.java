/*
 * Adds name, friendly_name and offset attributes to the OwnerReferenceViewModel it extends; the
 * empty propOrder means this class contributes no child elements of its own.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimpleUserViewModel", propOrder = {})
public class SimpleUserViewModel extends OwnerReferenceViewModel {

    @XmlAttribute(name = "name")
    protected String name;

    @XmlAttribute(name = "friendly_name")
    protected String friendlyName;

    // offset is a plain int with no meaning applied here; a missing attribute gives 0, and it is
    // always written.
    @XmlAttribute(name = "offset")
    protected int offset;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String value) {
        this.friendlyName = value;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int value) {
        this.offset = value;
    }
}
