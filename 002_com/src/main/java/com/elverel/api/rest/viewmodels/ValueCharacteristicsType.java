package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for valueCharacteristicsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueCharacteristicsType", propOrder = {"textPattern"})
public class ValueCharacteristicsType {

    protected TextPatternType textPattern;

    /**
     * Gets the value of the textPattern property.
     */
    public TextPatternType getTextPattern() {
        return textPattern;
    }

    /**
     * Sets the value of the textPattern property.
     */
    public void setTextPattern(TextPatternType value) {
        this.textPattern = value;
    }
}
