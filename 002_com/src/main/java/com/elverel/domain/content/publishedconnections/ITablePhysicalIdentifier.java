package com.elverel.domain.content.publishedconnections;

import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * Represents an identifier used to represent a single underlying physical table.
 * Use in cases where resolution of this table at runtime should be done using the respective connector's
 * first-class table resolution capability.
 */
public interface ITablePhysicalIdentifier extends IPhysicalSource {
    /**
     * Get the qualified name of the underlying physical table.
     * The format of this string is based on the winning pipeline's {@code ConnectionClass} and it's handled
     * differently by each connector.
     *
     * @return the qualified name of the underlying physical table.
     */
    @Nonnull
    public String getQualifiedName();

    /**
     * Get the caption of underlying physical table.
     * This can be used practically as a fallback in case resolution by qualified name doesn't work.
     *
     * @return the caption of underlying physical table.
     */
    @Nonnull
    public String getCaption();

    /**
     * Get the database name of underlying physical table.
     *
     * @return the database name of underlying physical table.
     */
    public Optional<String> getDatabaseName();

    /**
     * Get the database schema name of underlying physical table.
     *
     * @return the database schema name of underlying physical table.
     */
    public Optional<String> getSchemaName();
}
