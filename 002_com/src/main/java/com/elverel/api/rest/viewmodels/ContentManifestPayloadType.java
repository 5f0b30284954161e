/*
 * Lists two manifest payload kinds, written in XML by their exact constant names; fromValue relies
 * on valueOf, so an unknown name throws IllegalArgumentException.
 */
package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "contentManifestPayloadType")
@XmlEnum
public enum ContentManifestPayloadType {

    PAYLOAD_TYPE_UNSPECIFIED,
    EMBEDDED_CREDENTIAL;

    public String value() {
        return name();
    }

    public static ContentManifestPayloadType fromValue(String v) {
        return valueOf(v);
    }

}
