/*
 * Lists the members of a group, each written as a user element, with an optional size attribute.
 */
package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GroupMemberViewModelList", propOrder = {"user"})
public class GroupMemberViewModelList {

    @XmlElement(name = "user")
    protected List<GroupMemberViewModel> user;

    // An Integer, so size can be null, and then no size attribute is written; it is never computed
    // from the list.
    @XmlAttribute(name = "size")
    protected Integer size;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<GroupMemberViewModel> getUser() {
        // Callers adding members need no null check, since the list is created here on first use.
        if (user == null) {
            user = new ArrayList<>();
        }
        return user;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer value) {
        this.size = value;
    }
}
