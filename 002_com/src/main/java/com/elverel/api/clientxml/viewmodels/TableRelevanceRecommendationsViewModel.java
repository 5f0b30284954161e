package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly. The ranked tables are written first, then uuid, then algorithm.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableRelevanceRecommendationsViewModel", propOrder = {
    "rankedTables",
    "uuid",
    "algorithm"
})
public class TableRelevanceRecommendationsViewModel {

    // The ranked_tables wrapper holds the ranked_table children. A null wrapper is left out, while
    // an empty wrapper writes an empty ranked_tables element.
    @XmlElement(name = "ranked_tables", required = true)
    protected RankedTables rankedTables;
    @XmlElement(required = true)
    protected String uuid;
    @XmlElement(required = true)
    protected String algorithm;

    /**
     * Gets the value of the rankedTables property.
     * 
     * @return
     *     possible object is
     *     {@link RankedTables }
     *     
     */
    public RankedTables getRankedTables() {
        return rankedTables;
    }

    /**
     * Sets the value of the rankedTables property.
     * 
     * @param value
     *     allowed object is
     *     {@link RankedTables }
     *     
     */
    public void setRankedTables(RankedTables value) {
        this.rankedTables = value;
    }

    /**
     * Gets the value of the uuid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Sets the value of the uuid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUuid(String value) {
        this.uuid = value;
    }

    /**
     * Gets the value of the algorithm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Sets the value of the algorithm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlgorithm(String value) {
        this.algorithm = value;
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
     *         &lt;element ref="{}ranked_table" maxOccurs="unbounded" minOccurs="0"/>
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
        "rankedTable"
    })
    public static class RankedTables {

        // Entries are written in list order, so any ranking must already be reflected in the order
        // they were added.
        @XmlElement(name = "ranked_table")
        protected List<RankedTableViewModel> rankedTable;

        /**
         * Gets the value of the rankedTable property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the rankedTable property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRankedTable().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link RankedTableViewModel }
         * 
         * 
         */
        public List<RankedTableViewModel> getRankedTable() {
            // The list is created on first access, so this never returns null and callers add to
            // it directly. An untouched instance writes no ranked_table elements.
            if (rankedTable == null) {
                rankedTable = new ArrayList<RankedTableViewModel>();
            }
            return this.rankedTable;
        }

    }

}
