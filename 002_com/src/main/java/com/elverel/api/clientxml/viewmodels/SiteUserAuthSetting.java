/*
 * Maps each of the three authentication settings to the exact string used in the XML, and converts
 * such a string back to its constant.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SiteUserAuthSetting")
@XmlEnum
public enum SiteUserAuthSetting {

    DEFAULT("DEFAULT"),
    SAML("SAML"),
    @XmlEnumValue("OpenID")
    OPEN_ID("OpenID");

    private final String value;

    SiteUserAuthSetting(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static SiteUserAuthSetting fromValue(String v) {
        for (SiteUserAuthSetting c: SiteUserAuthSetting.values()) {
            // Matching is exact and case-sensitive, so "openid" or null matches no constant and
            // falls through to the exception.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
