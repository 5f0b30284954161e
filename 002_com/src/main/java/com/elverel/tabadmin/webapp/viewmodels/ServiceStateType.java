package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The deployment state requested of a service instance.
 */
@XmlType(name = "serviceStateType")
@XmlEnum
public enum ServiceStateType {
    Enabled,
    Disabled
}
