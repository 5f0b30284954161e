/*
 * Holds a list of links, each written as a link element that carries a url attribute and text
 * content.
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
@XmlType(name = "LinkListViewModel", propOrder = {"link"})
public class LinkListViewModel {

    @XmlElement(name = "link")
    protected List<Link> link;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<Link> getLink() {
        // Callers can append links without a null check.
        if (link == null) {
            link = new ArrayList<>();
        }
        return link;
    }

    // A nested anonymous type: it exists only inside this list and has no schema name; with
    // @XmlValue its text is the value, and url is its only attribute.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class Link {

        @XmlValue
        protected String value;

        @XmlAttribute(name = "url")
        protected String url;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String value) {
            this.url = value;
        }
    }
}
