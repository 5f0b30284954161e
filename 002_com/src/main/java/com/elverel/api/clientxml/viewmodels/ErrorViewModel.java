package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Error payload whose elements are written in propOrder sequence. PublishingErrorViewModel is
 * listed in XmlSeeAlso so the JAXB context also knows that subclass.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorViewModel", propOrder = {
        "code",
        "message",
        "details",
        "links",
        "requestid",
        "sites"
})
@XmlSeeAlso({
        PublishingErrorViewModel.class
})
public class ErrorViewModel {

    // Every field is a nullable object type. A field left null is left out of the marshalled XML
    // rather than written with a default.
    protected Integer code;
    protected String message;
    protected String details;
    protected LinkListViewModel links;
    protected String requestid;
    protected Sites sites;

    /**
     * Gets the value of the code property.
     */
    public Integer getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     */
    public void setCode(Integer value) {
        this.code = value;
    }

    /**
     * Gets the value of the message property.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Gets the value of the details property.
     */
    public String getDetails() {
        return details;
    }

    /**
     * Sets the value of the details property.
     */
    public void setDetails(String value) {
        this.details = value;
    }

    /**
     * Gets the value of the links property.
     */
    public LinkListViewModel getLinks() {
        return links;
    }

    /**
     * Sets the value of the links property.
     */
    public void setLinks(LinkListViewModel value) {
        this.links = value;
    }

    /**
     * Gets the value of the requestid property.
     */
    public String getRequestid() {
        return requestid;
    }

    /**
     * Sets the value of the requestid property.
     */
    public void setRequestid(String value) {
        this.requestid = value;
    }

    /**
     * Gets the value of the sites property.
     */
    public Sites getSites() {
        return sites;
    }

    /**
     * Sets the value of the sites property.
     */
    public void setSites(Sites value) {
        this.sites = value;
    }


    // Anonymous nested type carrying repeated "site" elements and an optional forceLogin
    // attribute.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "site"
    })
    public static class Sites {

        protected List<Site> site;
        @XmlAttribute(name = "forceLogin")
        protected Boolean forceLogin;

        /**
         * Gets the value of the site property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSite().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link Site }
         */
        public List<Site> getSite() {
            // Created on first access, so getSite never returns null. Entries are added through
            // the returned list.
            if (site == null) {
                site = new ArrayList<>();
            }
            return this.site;
        }

        /**
         * Gets the value of the forceLogin property.
         */
        public Boolean isForceLogin() {
            // Null when forceLogin was never set, so callers unboxing it into a boolean must check
            // for null first.
            return forceLogin;
        }

        /**
         * Sets the value of the forceLogin property.
         */
        public void setForceLogin(Boolean value) {
            this.forceLogin = value;
        }


        // Each site holds text content as its value, plus an id attribute.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "value"
        })
        public static class Site {

            @XmlValue
            protected String value;
            // Marked required in the JAXB mapping, but nothing here assigns it, so it stays null
            // until setId is called.
            @XmlAttribute(name = "id", required = true)
            protected String id;

            /**
             * Gets the value of the value property.
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Gets the value of the id property.
             */
            public String getId() {
                return id;
            }

            /**
             * Sets the value of the id property.
             */
            public void setId(String value) {
                this.id = value;
            }

        }

    }
}
