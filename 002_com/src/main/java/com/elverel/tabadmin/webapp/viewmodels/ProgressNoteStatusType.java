package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Where a step of an asynchronous job stands.
 */
@XmlType(name = "progressNoteStatusType")
@XmlEnum
public enum ProgressNoteStatusType {
    Running,
    Succeeded,
    Failed
}
