package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tableAnchorListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableAnchorListType", propOrder = {"tableAnchor"})
public class TableAnchorListType {

    protected List<TableAnchorType> tableAnchor;

    /**
     * Gets the value of the tableAnchor property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<TableAnchorType> getTableAnchor() {
        if (tableAnchor == null) {
            tableAnchor = new ArrayList<TableAnchorType>();
        }
        return this.tableAnchor;
    }
}
