package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for statusNoteListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "statusNoteListType", propOrder = {"statusNote"})
public class StatusNoteListType {

    protected List<StatusNoteType> statusNote;

    /**
     * Gets the value of the statusNote property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<StatusNoteType> getStatusNote() {
        if (statusNote == null) {
            statusNote = new ArrayList<StatusNoteType>();
        }
        return this.statusNote;
    }
}
