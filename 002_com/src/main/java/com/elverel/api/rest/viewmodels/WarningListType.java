package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for warningListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "warningListType", propOrder = {"warning"})
public class WarningListType {

    protected List<WarningType> warning;

    /**
     * Gets the value of the warning property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<WarningType> getWarning() {
        if (warning == null) {
            warning = new ArrayList<WarningType>();
        }
        return this.warning;
    }
}
