/*
 * Builds a resource with a single attribute: the current process id, as returned by the impl
 * Process helper.
 */
package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.AttributeName;
import com.elverel.io.opentelemetry.common.Attributes;

/**
 * A resource used to identify the process.
 */
public final class ProcessResource extends Resource {
    public ProcessResource() {
        super(new EAttributes(Attributes.newBuilder()
                .setAttribute(AttributeName.Standard.PROCESS_ID, com.elverel.endeavour.client.impl.Process.getPID())
                .build()));
    }
}
