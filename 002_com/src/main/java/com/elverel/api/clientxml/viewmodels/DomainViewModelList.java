/*
 * Groups domain entries so that each becomes a domain element, in list order.
 */
package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DomainViewModelList", propOrder = {"domain"})
public class DomainViewModelList {

    @XmlElement(name = "domain")
    protected List<DomainViewModel> domain;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<DomainViewModel> getDomain() {
        // Creates the list on demand so callers can add domains without a null check.
        if (domain == null) {
            domain = new ArrayList<>();
        }
        return domain;
    }
}
