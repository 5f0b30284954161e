package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for explanationTypeType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="explanationTypeType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NMTOKEN"&gt;
 *     &lt;enumeration value="similar_users"/&gt;
 *     &lt;enumeration value="popular"/&gt;
 *     &lt;enumeration value="data_monitoring_candidate"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "explanationTypeType")
@XmlEnum
public enum ExplanationTypeType {


    /**
     * similar_users
     * 
     */
    @XmlEnumValue("similar_users")
    SIMILAR_USERS("similar_users"),

    /**
     * popular
     * 
     */
    @XmlEnumValue("popular")
    POPULAR("popular"),

    /**
     * data_monitoring_candidate
     * 
     */
    @XmlEnumValue("data_monitoring_candidate")
    DATA_MONITORING_CANDIDATE("data_monitoring_candidate");
    private final String value;

    /**
     * value holds the XML form, in lower case with underscores, which differs from the constant
     * name.
     */
    ExplanationTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the XML text, for example "popular" gives POPULAR. Any other
     * string, null included, throws IllegalArgumentException, because equals(null) is false for
     * every constant.
     */
    public static ExplanationTypeType fromValue(String v) {
        for (ExplanationTypeType c: ExplanationTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
