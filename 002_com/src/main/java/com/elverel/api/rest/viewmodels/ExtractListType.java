package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for extractListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extractListType", propOrder = {"extract"})
public class ExtractListType {

    protected List<ExtractType> extract;

    /**
     * Gets the value of the extract property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<ExtractType> getExtract() {
        if (extract == null) {
            extract = new ArrayList<ExtractType>();
        }
        return this.extract;
    }
}
