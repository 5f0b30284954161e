package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This is a plain wrapper around repeated recommendation elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "recommendationListType", propOrder = {
    "recommendation"
})
public class RecommendationListType {

    // This stays null until getRecommendation() is called. A null list and an empty list both
    // produce no recommendation elements.
    protected List<RecommendationType> recommendation;

    /**
     * Gets the value of the recommendation property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the recommendation property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRecommendation().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RecommendationType }
     * 
     * 
     */
    public List<RecommendationType> getRecommendation() {
        // The list is created lazily so callers always get a live, non-null list to add to.
        if (recommendation == null) {
            recommendation = new ArrayList<RecommendationType>();
        }
        return this.recommendation;
    }

}
