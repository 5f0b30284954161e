package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for updateUploadedFileJobType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateUploadedFileJobType", propOrder = {"datasource"})
public class UpdateUploadedFileJobType {

    @XmlAttribute(name = "connectionLuid")
    protected String connectionLuid;
    protected DataSourceType datasource;
    @XmlAttribute(name = "notes")
    protected String notes;

    /**
     * Gets the value of the connectionLuid property.
     */
    public String getConnectionLuid() {
        return connectionLuid;
    }

    /**
     * Sets the value of the connectionLuid property.
     */
    public void setConnectionLuid(String value) {
        this.connectionLuid = value;
    }

    /**
     * Gets the value of the datasource property.
     */
    public DataSourceType getDatasource() {
        return datasource;
    }

    /**
     * Sets the value of the datasource property.
     */
    public void setDatasource(DataSourceType value) {
        this.datasource = value;
    }

    /**
     * Gets the value of the notes property.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Sets the value of the notes property.
     */
    public void setNotes(String value) {
        this.notes = value;
    }
}
