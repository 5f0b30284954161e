package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB fills broadcast directly, so unmarshalling does not go through the lazy
 * getter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "broadcastViewListType", propOrder = {
    "broadcast"
})
public class BroadcastViewListType {

    protected List<BroadcastViewType> broadcast;

    /**
     * Gets the value of the broadcast property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the broadcast property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBroadcast().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BroadcastViewType }
     *
     *
     */
    public List<BroadcastViewType> getBroadcast() {
        // The list is created on first call, so this getter never returns null; an untouched list
        // writes no elements.
        if (broadcast == null) {
            broadcast = new ArrayList<BroadcastViewType>();
        }
        return this.broadcast;
    }

}
