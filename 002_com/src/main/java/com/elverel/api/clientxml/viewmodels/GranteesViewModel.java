/*
 * Collects grantees as repeated grantee elements, with a count attribute.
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
@XmlType(name = "GranteesViewModel", propOrder = {"grantee"})
public class GranteesViewModel {

    @XmlElement(name = "grantee")
    protected List<GranteeViewModel> grantee;

    // Set independently of the list, so a count of 10 can go with 2 grantee entries; being an int,
    // it is always written and reads as 0 when absent.
    @XmlAttribute(name = "count")
    protected int count;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<GranteeViewModel> getGrantee() {
        if (grantee == null) {
            grantee = new ArrayList<>();
        }
        return grantee;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int value) {
        this.count = value;
    }
}
