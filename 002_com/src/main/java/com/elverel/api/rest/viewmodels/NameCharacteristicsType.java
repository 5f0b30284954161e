/*
 * Holds one optional text-pattern value for the nameCharacteristicsType XML type, bound field by
 * field.
 */
package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for nameCharacteristicsType complex type</p>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nameCharacteristicsType", propOrder = {
    "textPattern"
})
public class NameCharacteristicsType {

    // Stays null until set; with field access, JAXB reads and writes this field directly rather
    // than through the accessors.
    protected TextPatternType textPattern;

    public TextPatternType getTextPattern() {
        return textPattern;
    }

    public void setTextPattern(TextPatternType value) {
        this.textPattern = value;
    }

}
