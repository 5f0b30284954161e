/*
 * Reports storage and usage limits as child elements in the fixed order storage_limit,
 * storage_used, storage_available, row_limit, extracts_required, allowed_connections. The numeric
 * fields are primitives, so they are always written and read as 0 when their element is missing;
 * row_limit and allowed_connections are dropped while null.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QuotaViewModel", propOrder = {"storageLimit", "storageUsed", "storageAvailable", "rowLimit", "extractsRequired", "allowedConnections"})
public class QuotaViewModel {

    // A long, so values past the int range, such as 3000000000, fit.
    @XmlElement(name = "storage_limit")
    protected long storageLimit;

    @XmlElement(name = "storage_used")
    protected long storageUsed;

    // Set on its own; this class does not compute it from storageLimit and storageUsed.
    @XmlElement(name = "storage_available")
    protected long storageAvailable;

    // Text rather than a number, so it keeps whatever form is received.
    @XmlElement(name = "row_limit")
    protected String rowLimit;

    @XmlElement(name = "extracts_required")
    protected int extractsRequired;

    // Stays null until set, and then no allowed_connections element is written.
    @XmlElement(name = "allowed_connections")
    protected AllowedConnectionsList allowedConnections;

    public long getStorageLimit() {
        return storageLimit;
    }

    public void setStorageLimit(long value) {
        this.storageLimit = value;
    }

    public long getStorageUsed() {
        return storageUsed;
    }

    public void setStorageUsed(long value) {
        this.storageUsed = value;
    }

    public long getStorageAvailable() {
        return storageAvailable;
    }

    public void setStorageAvailable(long value) {
        this.storageAvailable = value;
    }

    public String getRowLimit() {
        return rowLimit;
    }

    public void setRowLimit(String value) {
        this.rowLimit = value;
    }

    public int getExtractsRequired() {
        return extractsRequired;
    }

    public void setExtractsRequired(int value) {
        this.extractsRequired = value;
    }

    public AllowedConnectionsList getAllowedConnections() {
        return allowedConnections;
    }

    public void setAllowedConnections(AllowedConnectionsList value) {
        this.allowedConnections = value;
    }
}
