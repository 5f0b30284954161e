package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * How far the server is set up.
 */
@XmlType(name = "initializationStateType")
@XmlEnum
public enum InitializationStateType {
    Uninitialized,
    Upgrading,
    Initialized
}
