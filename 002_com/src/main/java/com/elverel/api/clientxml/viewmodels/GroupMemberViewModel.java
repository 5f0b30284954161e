/*
 * Identifies a group member by id and friendly name, both as attributes; GroupMemberViewModelList
 * writes each one as a user element.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GroupMemberViewModel", propOrder = {})
public class GroupMemberViewModel {

    // Defaults to 0 when the attribute is missing on input, and is always written because it is
    // primitive.
    @XmlAttribute(name = "id")
    protected int id;

    @XmlAttribute(name = "friendly_name")
    protected String friendlyName;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String value) {
        this.friendlyName = value;
    }
}
