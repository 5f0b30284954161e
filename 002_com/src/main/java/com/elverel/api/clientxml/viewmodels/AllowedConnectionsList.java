/*
 * JAXB view of a list of allowances. Each allowance is a text value tagged with a context
 * attribute and is written as a repeated allowance element in list order.
 */
package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AllowedConnectionsList", propOrder = {"allowance"})
public class AllowedConnectionsList {

    // A null list and an empty list both write no allowance elements.
    @XmlElement(name = "allowance")
    protected List<Allowance> allowance;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<Allowance> getAllowance() {
        if (allowance == null) {
            allowance = new ArrayList<>();
        }
        return allowance;
    }

    // The empty type name makes this an anonymous schema type, and propOrder is empty because the
    // class has no child elements.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class Allowance {

        // This becomes the element's text. Because of @XmlValue, any other property must be an
        // attribute; adding an @XmlElement field here would break JAXB context creation.
        @XmlValue
        protected String value;

        @XmlAttribute(name = "context")
        protected String context;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String value) {
            this.context = value;
        }
    }
}
