package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.AttributeName;
import com.elverel.endeavour.client.impl.OperatingSystem;
import com.elverel.io.opentelemetry.common.Attributes;

/**
 * A resource used to identify the operating system of the product's host.
 */
public final class OsResource extends Resource {
    /**
     * OS name and version are read once, when the resource is built.
     */
    public OsResource() {
        super(new EAttributes(Attributes.newBuilder()
                .setAttribute(AttributeName.Standard.OS_TYPE, OperatingSystem.getOsName())
                .setAttribute(AttributeName.Standard.OS_VERSION, OperatingSystem.getOsVersion())
                .build()));
    }
}
