package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for userListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userListType", propOrder = {"user"})
public class UserListType {

    protected List<UserType> user;

    /**
     * Gets the value of the user property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<UserType> getUser() {
        if (user == null) {
            user = new ArrayList<UserType>();
        }
        return this.user;
    }
}
