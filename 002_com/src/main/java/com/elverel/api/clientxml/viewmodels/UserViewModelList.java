package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserViewModelList", propOrder = {"user"})
public class UserViewModelList {

    @XmlElement(name = "user")
    protected List<UserViewModel> user;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<UserViewModel> getUser() {
        if (user == null) {
            user = new ArrayList<>();
        }
        return user;
    }
}
