package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for siteListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "siteListType", propOrder = {"site"})
public class SiteListType {

    protected List<SiteType> site;

    /**
     * Gets the value of the site property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<SiteType> getSite() {
        if (site == null) {
            site = new ArrayList<SiteType>();
        }
        return this.site;
    }
}
