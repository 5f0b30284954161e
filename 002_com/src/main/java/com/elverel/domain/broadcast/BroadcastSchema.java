/*
 * Holds the broadcast schema and view table names; it cannot be instantiated.
 */
package com.elverel.domain.broadcast;

public final class BroadcastSchema {

    public static final String SCHEMA = "broadcast";
    public static final String TABLE_VIEWS = "broadcast_views";

    private BroadcastSchema() {}    // constants only

}
