package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tableListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableListType", propOrder = {"table"})
public class TableListType {

    protected List<TableType> table;

    /**
     * Gets the value of the table property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<TableType> getTable() {
        if (table == null) {
            table = new ArrayList<TableType>();
        }
        return this.table;
    }
}
