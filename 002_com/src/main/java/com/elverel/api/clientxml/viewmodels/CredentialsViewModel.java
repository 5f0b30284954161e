/*
 * Wraps credential groups: each list entry becomes one group element, in list order, bound through
 * the field.
 */
package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CredentialsViewModel", propOrder = {"group"})
public class CredentialsViewModel {

    @XmlElement(name = "group")
    protected List<CredentialsGroupViewModel> group;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<CredentialsGroupViewModel> getGroup() {
        // Creating the list here means callers never see null and can add groups right away.
        if (group == null) {
            group = new ArrayList<>();
        }
        return group;
    }
}
