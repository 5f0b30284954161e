/*
 * Maps a site-user record to XML: id is an attribute, and the site prefix, namespace, display name
 * and quota flag are child elements written in propOrder.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimpleSiteUserViewModel", propOrder = {"sitePrefix", "siteNamespace", "siteDisplayname", "siteQuotaEnabled"})
public class SimpleSiteUserViewModel {

    // Primitive, so a missing id reads as 0 and is always written out.
    @XmlAttribute(name = "id")
    protected int id;

    // The three string elements are null when absent and are then omitted on output.
    @XmlElement(name = "site_prefix")
    protected String sitePrefix;

    @XmlElement(name = "site_namespace")
    protected String siteNamespace;

    @XmlElement(name = "site_displayname")
    protected String siteDisplayname;

    // A primitive boolean element is always marshalled, as false when never set, and a missing
    // element leaves it false on unmarshal.
    @XmlElement(name = "site_quota_enabled")
    protected boolean siteQuotaEnabled;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getSitePrefix() {
        return sitePrefix;
    }

    public void setSitePrefix(String value) {
        this.sitePrefix = value;
    }

    public String getSiteNamespace() {
        return siteNamespace;
    }

    public void setSiteNamespace(String value) {
        this.siteNamespace = value;
    }

    public String getSiteDisplayname() {
        return siteDisplayname;
    }

    public void setSiteDisplayname(String value) {
        this.siteDisplayname = value;
    }

    public boolean isSiteQuotaEnabled() {
        return siteQuotaEnabled;
    }

    public void setSiteQuotaEnabled(boolean value) {
        this.siteQuotaEnabled = value;
    }
}
