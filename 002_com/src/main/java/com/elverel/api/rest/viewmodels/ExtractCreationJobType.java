package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for extractCreationJobType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extractCreationJobType", propOrder = {"datasource", "workbook"})
public class ExtractCreationJobType {

    protected DataSourceType datasource;
    @XmlAttribute(name = "notes")
    protected String notes;
    protected WorkbookType workbook;
    @XmlAttribute(name = "jobLuid")
    protected String jobLuid;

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

    /**
     * Gets the value of the jobLuid property.
     */
    public String getJobLuid() {
        return jobLuid;
    }

    /**
     * Sets the value of the jobLuid property.
     */
    public void setJobLuid(String value) {
        this.jobLuid = value;
    }
}
