package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for groupListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupListType", propOrder = {"group"})
public class GroupListType {

    protected List<GroupType> group;

    /**
     * Gets the value of the group property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<GroupType> getGroup() {
        if (group == null) {
            group = new ArrayList<GroupType>();
        }
        return this.group;
    }
}
