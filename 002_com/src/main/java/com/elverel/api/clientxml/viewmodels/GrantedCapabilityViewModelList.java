/*
 * Holds the capabilities granted to a grantee as repeated capability elements in list order;
 * GranteeViewModel nests it under its capabilities element.
 */
package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GrantedCapabilityViewModelList", propOrder = {"capability"})
public class GrantedCapabilityViewModelList {

    @XmlElement(name = "capability")
    protected List<GrantedCapabilityViewModel> capability;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<GrantedCapabilityViewModel> getCapability() {
        // Callers get an empty list rather than null when no capability elements were read.
        if (capability == null) {
            capability = new ArrayList<>();
        }
        return capability;
    }
}
