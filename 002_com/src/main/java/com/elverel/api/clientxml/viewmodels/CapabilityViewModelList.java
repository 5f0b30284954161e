/*
 * Holds a sequence of capability entries for XML binding: JAXB reads and writes the field directly
 * and emits one capability element per list item, in list order.
 */
package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CapabilityViewModelList", propOrder = {"capability"})
public class CapabilityViewModelList {

    @XmlElement(name = "capability")
    protected List<CapabilityViewModel> capability;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<CapabilityViewModel> getCapability() {
        // The field stays null until first use or until JAXB fills it, so callers get an empty
        // list instead of null, and every later call returns that same instance.
        if (capability == null) {
            capability = new ArrayList<>();
        }
        return capability;
    }
}
