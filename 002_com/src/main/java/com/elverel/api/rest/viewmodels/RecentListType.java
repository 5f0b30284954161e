package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This is a plain wrapper around repeated recent elements with no attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "recentListType", propOrder = {
    "recent"
})
public class RecentListType {

    // This stays null until getRecent() is called. Null and empty both marshal as no recent
    // elements.
    protected List<RecentType> recent;

    /**
     * Gets the value of the recent property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the recent property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRecent().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RecentType }
     * 
     * 
     */
    public List<RecentType> getRecent() {
        // The list is created lazily so the getter never returns null. Callers add to it directly,
        // because there is no setter.
        if (recent == null) {
            recent = new ArrayList<RecentType>();
        }
        return this.recent;
    }

}
