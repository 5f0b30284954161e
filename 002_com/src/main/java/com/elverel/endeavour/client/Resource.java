package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.AttributeName;
import com.elverel.io.opentelemetry.common.AttributeValue;

import io.opentelemetry.common.Attributes;

import java.util.Set;

/**
 * Resources are immutable object that capture information about the entity for which spans and events are reported.
 */
public abstract class Resource {
    /**
     * Set only by the constructors, and nothing here reassigns it.
     */
    private com.elverel.io.opentelemetry.sdk.resources.Resource impl;

    /**
     * Wraps the SDK's empty resource, so it contributes no attributes.
     */
    static final Resource EMPTY = new EResource(com.elverel.io.opentelemetry.sdk.resources.Resource.getEmpty());

    /**
     * Do not call directly.
     *
     * @return the underlying resource.
     */
    com.elverel.io.opentelemetry.sdk.resources.Resource getImpl() {
        return impl;
    }

    protected Resource(Attributes attributes) {
        this.impl = com.elverel.io.opentelemetry.sdk.resources.Resource.create(ApiEndeavourToOpenTelemetry.from(attributes));
    }

    protected Resource(com.elverel.io.opentelemetry.sdk.resources.Resource impl) {
        this.impl = impl;
    }

    /**
     * Concrete subclass, so merge, filter and EMPTY can create instances of the abstract Resource.
     */
    private static class EResource extends Resource {
        EResource(com.elverel.io.opentelemetry.sdk.resources.Resource impl) {
            super(impl);
        }

        EResource(Attributes attributes) {
            super(attributes);
        }
    }

    /**
     * Returns a new, merged {@code Resource} by merging the current {@code Resource} with the
     * {@code other} {@code Resource}.
     *
     * @param other the resource with which a current resource will be merged.
     * @return the newly merged resource.
     */
    public Resource merge(Resource other) {
        // The result is always a new wrapper. A null other throws NullPointerException when its
        // impl is read.
        return new EResource(impl.merge(other.impl));
    }

    /**
     * Keeps only attributes whose names are in the set and drops the rest. StartupInfo uses this
     * to strip resources when the user has not opted in.
     */
    Resource filter(Set<AttributeName> allowedAttributeNames) {
        com.elverel.io.opentelemetry.common.Attributes.Builder builder =
                com.elverel.io.opentelemetry.common.Attributes.newBuilder();

        impl.getAttributes().forEach((name, value) -> {
            if (allowedAttributeNames.contains(name)) {
                builder.setAttribute(name, value);
            }
        });

        return new EResource(new EAttributes(builder.build()));
    }
}
