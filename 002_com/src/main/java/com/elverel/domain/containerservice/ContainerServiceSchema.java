package com.elverel.domain.containerservice;

/**
 * Constants for the container service schema.
 */
public final class ContainerServiceSchema {

    /**
     * Schema name. Every user of this constant follows any change to it.
     */
    public static final String NAME = "container_service";

    /*
     * Disable constructor.
     */
    private ContainerServiceSchema() { }
}
