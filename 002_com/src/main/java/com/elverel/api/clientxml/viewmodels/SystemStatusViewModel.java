/*
 * Maps a system status record whose values are all attributes: three flags, a default quota and a
 * default row limit, with no child elements.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SystemStatusViewModel", propOrder = {})
public class SystemStatusViewModel {

    // The three booleans default to false when their attributes are missing and are always written
    // on output.
    @XmlAttribute(name = "maintenance")
    protected boolean maintenance;

    @XmlAttribute(name = "accounts_enabled")
    protected boolean accountsEnabled;

    @XmlAttribute(name = "publishing_allowed")
    protected boolean publishingAllowed;

    // Boxed, so a missing default_quota stays null and is omitted on output, unlike the flags
    // above.
    @XmlAttribute(name = "default_quota")
    protected Integer defaultQuota;

    // Kept as a raw string; nothing here checks it or converts it to a number.
    @XmlAttribute(name = "default_row_limit")
    protected String defaultRowLimit;

    public boolean isMaintenance() {
        return maintenance;
    }

    public void setMaintenance(boolean value) {
        this.maintenance = value;
    }

    public boolean isAccountsEnabled() {
        return accountsEnabled;
    }

    public void setAccountsEnabled(boolean value) {
        this.accountsEnabled = value;
    }

    public boolean isPublishingAllowed() {
        return publishingAllowed;
    }

    public void setPublishingAllowed(boolean value) {
        this.publishingAllowed = value;
    }

    public Integer getDefaultQuota() {
        return defaultQuota;
    }

    public void setDefaultQuota(Integer value) {
        this.defaultQuota = value;
    }

    public String getDefaultRowLimit() {
        return defaultRowLimit;
    }

    public void setDefaultRowLimit(String value) {
        this.defaultRowLimit = value;
    }
}
