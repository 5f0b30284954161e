package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataSourceValueStoreType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSourceValueStoreType", propOrder = {})
public class DataSourceValueStoreType {

    @XmlAttribute(name = "datasourceID")
    protected String datasourceID;
    @XmlAttribute(name = "fieldName")
    protected String fieldName;

    /**
     * Gets the value of the datasourceID property.
     */
    public String getDatasourceID() {
        return datasourceID;
    }

    /**
     * Sets the value of the datasourceID property.
     */
    public void setDatasourceID(String value) {
        this.datasourceID = value;
    }

    /**
     * Gets the value of the fieldName property.
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Sets the value of the fieldName property.
     */
    public void setFieldName(String value) {
        this.fieldName = value;
    }
}
