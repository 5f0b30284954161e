package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleViewModelList", propOrder = {"role"})
public class RoleViewModelList {

    @XmlElement(name = "role")
    protected List<RoleViewModel> role;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<RoleViewModel> getRole() {
        if (role == null) {
            role = new ArrayList<>();
        }
        return role;
    }
}
