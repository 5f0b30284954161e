package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for valueSourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueSourceType", propOrder = {"datasourceValueStore"})
public class ValueSourceType {

    protected DataSourceValueStoreType datasourceValueStore;

    /**
     * Gets the value of the datasourceValueStore property.
     */
    public DataSourceValueStoreType getDatasourceValueStore() {
        return datasourceValueStore;
    }

    /**
     * Sets the value of the datasourceValueStore property.
     */
    public void setDatasourceValueStore(DataSourceValueStoreType value) {
        this.datasourceValueStore = value;
    }
}
