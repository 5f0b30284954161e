package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for extractRefreshJobType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extractRefreshJobType", propOrder = {"datasource", "workbook"})
public class ExtractRefreshJobType {

    protected DataSourceType datasource;
    @XmlAttribute(name = "notes")
    protected String notes;
    protected WorkbookType workbook;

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

    /**
     * Gets the value of the workbook property.
     */
    public WorkbookType getWorkbook() {
        return workbook;
    }

    /**
     * Sets the value of the workbook property.
     */
    public void setWorkbook(WorkbookType value) {
        this.workbook = value;
    }
}
