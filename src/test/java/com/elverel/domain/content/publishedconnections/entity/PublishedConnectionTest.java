package com.elverel.domain.content.publishedconnections.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Hibernate sets every property of a new connection or table back on persist: their descriptions, which refuse null,
 * must take the values they start with.
 */
class PublishedConnectionTest {

    @Test
    void newConnectionsAndTablesTakeTheirOwnDescriptionsBack() {
        final PublishedConnection pconn = new PublishedConnection("", 7, 1);
        pconn.setDescription(pconn.getDescription());
        final Table table = new Table("orders", 1);
        table.setDescription(table.getDescription());
        assertEquals("", table.getDescription());
        assertThrows(IllegalArgumentException.class, () -> pconn.setDescription(null));
    }
}
