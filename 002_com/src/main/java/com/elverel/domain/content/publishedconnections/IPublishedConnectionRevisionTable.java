package com.elverel.domain.content.publishedconnections;

import java.util.UUID;

/**
 * Adds the connection table's luid, machine name and visibility flag to the shared table
 * properties.
 */
public interface IPublishedConnectionRevisionTable extends IPublishedConnectionTableCommonRevisionProperties {

    /**
     * @return virtual_connection_tables.luid
     */
    UUID getPublishedConnectionTableLuid();

    /**
     * @return the machine name of this table, contained in virtual_connection_tables.name
     */
    String getName();

    /**
     * @return virtual_connection_tables.visible
     */
    boolean getVisible();
}
