package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataSourceListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSourceListType", propOrder = {"datasource"})
public class DataSourceListType {

    protected List<DataSourceType> datasource;
    @XmlAttribute(name = "includeAll")
    protected Boolean includeAll;

    /**
     * Gets the value of the datasource property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<DataSourceType> getDatasource() {
        if (datasource == null) {
            datasource = new ArrayList<DataSourceType>();
        }
        return this.datasource;
    }

    /**
     * Gets the value of the includeAll property.
     */
    public Boolean isIncludeAll() {
        return includeAll;
    }

    /**
     * Sets the value of the includeAll property.
     */
    public void setIncludeAll(Boolean value) {
        this.includeAll = value;
    }
}
