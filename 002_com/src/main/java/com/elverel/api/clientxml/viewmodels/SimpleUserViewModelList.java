/*
 * Wraps repeated user elements together with a total_count attribute for JAXB.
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
@XmlType(name = "SimpleUserViewModelList", propOrder = {"user"})
public class SimpleUserViewModelList {

    @XmlElement(name = "user")
    protected List<SimpleUserViewModel> user;

    // Kept as text with no number parsing here, so callers must convert it and handle null when
    // the attribute is absent.
    @XmlAttribute(name = "total_count")
    protected String totalCount;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<SimpleUserViewModel> getUser() {
        // A null field and an empty list both write no user elements.
        if (user == null) {
            user = new ArrayList<>();
        }
        return user;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String value) {
        this.totalCount = value;
    }
}
