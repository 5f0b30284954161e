package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB fills connectedApplication directly, so unmarshalling does not go
 * through the lazy getter below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectedApplicationListType", propOrder = {
    "connectedApplication"
})
public class ConnectedApplicationListType {

    protected List<ConnectedApplicationType> connectedApplication;

    /**
     * Gets the value of the connectedApplication property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the connectedApplication property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConnectedApplication().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ConnectedApplicationType }
     *
     *
     */
    public List<ConnectedApplicationType> getConnectedApplication() {
        // The list is created on first call, so this getter never returns null; an untouched list
        // writes no connectedApplication elements.
        if (connectedApplication == null) {
            connectedApplication = new ArrayList<ConnectedApplicationType>();
        }
        return this.connectedApplication;
    }

}
