package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This is a plain wrapper around repeated revision elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "revisionListType", propOrder = {
    "revision"
})
public class RevisionListType {

    // This stays null until getRevision() is called. A null list and an empty list both produce no
    // revision elements.
    protected List<RevisionType> revision;

    /**
     * Gets the value of the revision property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the revision property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRevision().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RevisionType }
     * 
     * 
     */
    public List<RevisionType> getRevision() {
        // The list is created lazily so callers always get a live, non-null list to add to.
        if (revision == null) {
            revision = new ArrayList<RevisionType>();
        }
        return this.revision;
    }

}
