package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This is a plain wrapper around repeated session elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sessionsType", propOrder = {
    "session"
})
public class SessionsType {

    // This stays null until getSession() is called. A null list and an empty list both produce no
    // session elements.
    protected List<SessionType> session;

    /**
     * Gets the value of the session property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the session property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSession().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SessionType }
     * 
     * 
     */
    public List<SessionType> getSession() {
        // The list is created lazily so the getter never returns null. Callers add to it directly,
        // because there is no setter.
        if (session == null) {
            session = new ArrayList<SessionType>();
        }
        return this.session;
    }

}
