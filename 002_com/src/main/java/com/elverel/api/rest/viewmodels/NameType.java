/*
 * Carries one name entry for the nameType XML type: a locale, the name text, a weight and a
 * primary flag, written as elements in the propOrder sequence.
 */
package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for nameType complex type</p>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nameType", propOrder = {
    "locale",
    "name",
    "weight",
    "isPrimary"
})
public class NameType {

    protected String locale;
    protected String name;
    // Boxed so an absent weight stays null instead of defaulting to 0.0.
    protected Double weight;
    protected Boolean isPrimary;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String value) {
        this.locale = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double value) {
        this.weight = value;
    }

    // Returns the boxed flag, which is null when unset; unboxing it straight to boolean would then
    // throw NullPointerException.
    public Boolean isIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(Boolean value) {
        this.isPrimary = value;
    }

}
