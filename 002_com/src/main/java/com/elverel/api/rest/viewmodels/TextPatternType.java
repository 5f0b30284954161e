package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for textPatternType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "textPatternType", propOrder = {"regex"})
public class TextPatternType {

    protected List<String> regex;

    /**
     * Gets the value of the regex property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<String> getRegex() {
        if (regex == null) {
            regex = new ArrayList<String>();
        }
        return this.regex;
    }
}
