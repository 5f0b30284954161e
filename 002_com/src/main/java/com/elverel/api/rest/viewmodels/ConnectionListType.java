package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for connectionListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectionListType", propOrder = {"connection"})
public class ConnectionListType {

    protected List<ConnectionType> connection;

    /**
     * Gets the value of the connection property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<ConnectionType> getConnection() {
        if (connection == null) {
            connection = new ArrayList<ConnectionType>();
        }
        return this.connection;
    }
}
