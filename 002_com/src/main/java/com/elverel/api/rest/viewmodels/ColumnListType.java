package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB fills column directly, so unmarshalling does not go through the lazy
 * getter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "columnListType", propOrder = {
    "column"
})
public class ColumnListType {

    protected List<ColumnType> column;

    /**
     * Gets the value of the column property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the column property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getColumn().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ColumnType }
     *
     *
     */
    public List<ColumnType> getColumn() {
        // The list is created on first call, so this getter never returns null; an untouched list
        // writes no elements.
        if (column == null) {
            column = new ArrayList<ColumnType>();
        }
        return this.column;
    }

}
