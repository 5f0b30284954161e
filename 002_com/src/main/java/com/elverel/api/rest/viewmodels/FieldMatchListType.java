package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for fieldMatchListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldMatchListType", propOrder = {"fieldMatch"})
public class FieldMatchListType {

    protected List<FieldMatchType> fieldMatch;

    /**
     * Gets the value of the fieldMatch property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<FieldMatchType> getFieldMatch() {
        if (fieldMatch == null) {
            fieldMatch = new ArrayList<FieldMatchType>();
        }
        return this.fieldMatch;
    }
}
