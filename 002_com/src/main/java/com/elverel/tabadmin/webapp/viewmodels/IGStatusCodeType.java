/*
 * Status codes a gateway status can carry, written to XML by constant name.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum(String.class)
public enum IGStatusCodeType {
    OK,
    ERROR,
    NO_RESPONSE,
    WRONG_CONFIG,
    WRONG_VERSION
}
