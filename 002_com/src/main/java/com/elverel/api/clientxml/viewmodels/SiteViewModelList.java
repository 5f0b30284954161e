package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SiteViewModelList", propOrder = {"site"})
public class SiteViewModelList {

    @XmlElement(name = "site")
    protected List<SiteViewModel> site;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<SiteViewModel> getSite() {
        if (site == null) {
            site = new ArrayList<>();
        }
        return site;
    }
}
