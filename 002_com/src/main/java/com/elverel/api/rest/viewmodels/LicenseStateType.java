/*
 * Maps each license state to the exact string written in XML, so JAXB reads and writes that text
 * rather than the constant name; value and fromValue convert between the two.
 */
package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for licenseStateType.
 *
 */
@XmlType(name = "licenseStateType")
@XmlEnum
public enum LicenseStateType {

    @XmlEnumValue("LicensedPowerToolsDeployment")
    LICENSED_POWER_TOOLS_DEPLOYMENT("LicensedPowerToolsDeployment"),
    @XmlEnumValue("LicensedServerMonitoring")
    LICENSED_SERVER_MONITORING("LicensedServerMonitoring"),
    @XmlEnumValue("LicensedOther")
    LICENSED_OTHER("LicensedOther"),
    @XmlEnumValue("Trial")
    TRIAL("Trial"),
    @XmlEnumValue("Unlicensed")
    UNLICENSED("Unlicensed");
    private final String value;

    LicenseStateType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches case-sensitively in declaration order: "Trial" returns TRIAL, but "trial" or null
     * throws IllegalArgumentException, since no stored value equals them.
     */
    public static LicenseStateType fromValue(String v) {
        for (LicenseStateType c : LicenseStateType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
