/*
 * Five constants; XmlEnum maps each one by its constant name, so renaming a constant changes its
 * serialized value.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Where an asynchronous job stands.
 */
@XmlType(name = "jobStatusType")
@XmlEnum
public enum JobStatusType {
    Created,
    Running,
    Succeeded,
    Failed,
    Cancelled
}
