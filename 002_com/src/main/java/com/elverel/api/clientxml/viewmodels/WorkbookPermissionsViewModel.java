package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly. Both flags are written before the views block, in that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkbookPermissionsViewModel", propOrder = {
    "projectControlledPermissions",
    "publishedAllSheets",
    "views"
})
public class WorkbookPermissionsViewModel {

    // This name is hyphenated while published_all_sheets uses an underscore, and it must match
    // exactly. Because the field is nillable, null is written as xsi:nil, so the element is always
    // present.
    @XmlElement(name = "project-controlled-permissions", required = true, type = Boolean.class, nillable = true)
    protected Boolean projectControlledPermissions;
    @XmlElement(name = "published_all_sheets", required = true, type = Boolean.class, nillable = true)
    protected Boolean publishedAllSheets;
    // Not nillable, so a null views block is left out entirely.
    @XmlElement(required = true)
    protected Views views;

    /**
     * Gets the value of the projectControlledPermissions property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isProjectControlledPermissions() {
        // Returns a Boolean that may be null. Unboxing it in a condition throws
        // NullPointerException when unset.
        return projectControlledPermissions;
    }

    /**
     * Sets the value of the projectControlledPermissions property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setProjectControlledPermissions(Boolean value) {
        this.projectControlledPermissions = value;
    }

    /**
     * Gets the value of the publishedAllSheets property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPublishedAllSheets() {
        return publishedAllSheets;
    }

    /**
     * Sets the value of the publishedAllSheets property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPublishedAllSheets(Boolean value) {
        this.publishedAllSheets = value;
    }

    /**
     * Gets the value of the views property.
     * 
     * @return
     *     possible object is
     *     {@link Views }
     *     
     */
    public Views getViews() {
        return views;
    }

    /**
     * Sets the value of the views property.
     * 
     * @param value
     *     allowed object is
     *     {@link Views }
     *     
     */
    public void setViews(Views value) {
        this.views = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="count" type="{http://www.w3.org/2001/XMLSchema}int"/>
     *         &lt;element ref="{}view" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "count",
        "view"
    })
    public static class Views {

        // count is its own element, set on its own. Nothing here ties it to the size of the view
        // list, so callers must keep the two in step themselves.
        protected int count;
        // Unannotated, so each entry is written as a view element after count, in list order.
        protected List<View> view;

        /**
         * Gets the value of the count property.
         * 
         */
        public int getCount() {
            return count;
        }

        /**
         * Sets the value of the count property.
         * 
         */
        public void setCount(int value) {
            this.count = value;
        }

        /**
         * Gets the value of the view property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the view property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getView().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link View }
         * 
         * 
         */
        public List<View> getView() {
            // Created on first access so this never returns null. An empty list writes count
            // alone.
            if (view == null) {
                view = new ArrayList<View>();
            }
            return this.view;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="repository-url" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element ref="{}grantees"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "name",
            "repositoryUrl",
            "grantees"
        })
        public static class View {

            // Both required and nillable, so null is written as xsi:nil and every view carries a
            // name element.
            @XmlElement(required = true, nillable = true)
            protected String name;
            // The hyphenated element name must match exactly. Null is written as xsi:nil here too.
            @XmlElement(name = "repository-url", required = true, nillable = true)
            protected String repositoryUrl;
            // Not nillable, so a null grantees value is left out of that view.
            @XmlElement(required = true)
            protected GranteesViewModel grantees;

            /**
             * Gets the value of the name property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setName(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the repositoryUrl property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getRepositoryUrl() {
                return repositoryUrl;
            }

            /**
             * Sets the value of the repositoryUrl property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setRepositoryUrl(String value) {
                this.repositoryUrl = value;
            }

            /**
             * Gets the value of the grantees property.
             * 
             * @return
             *     possible object is
             *     {@link GranteesViewModel }
             *     
             */
            public GranteesViewModel getGrantees() {
                return grantees;
            }

            /**
             * Sets the value of the grantees property.
             * 
             * @param value
             *     allowed object is
             *     {@link GranteesViewModel }
             *     
             */
            public void setGrantees(GranteesViewModel value) {
                this.grantees = value;
            }

        }

    }

}
