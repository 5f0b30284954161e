package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The licensing state of the server.
 */
@XmlType(name = "licensingStateType")
@XmlEnum
public enum LicensingStateType {
    Licensed,
    NeedsRegistration,
    Unlicensed
}
