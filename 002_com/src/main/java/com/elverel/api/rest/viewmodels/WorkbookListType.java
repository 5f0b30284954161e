package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for workbookListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "workbookListType", propOrder = {"workbook"})
public class WorkbookListType {

    protected List<WorkbookType> workbook;

    /**
     * Gets the value of the workbook property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<WorkbookType> getWorkbook() {
        if (workbook == null) {
            workbook = new ArrayList<WorkbookType>();
        }
        return this.workbook;
    }
}
