package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB fills backgroundJob directly, so unmarshalling does not go through the
 * lazy getter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "backgroundJobListType", propOrder = {
    "backgroundJob"
})
public class BackgroundJobListType {

    protected List<BackgroundJobType> backgroundJob;

    /**
     * Gets the value of the backgroundJob property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the backgroundJob property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBackgroundJob().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BackgroundJobType }
     *
     *
     */
    public List<BackgroundJobType> getBackgroundJob() {
        // The list is created on first call, so this getter never returns null; an untouched list
        // writes no elements.
        if (backgroundJob == null) {
            backgroundJob = new ArrayList<BackgroundJobType>();
        }
        return this.backgroundJob;
    }

}
