/*
 * Describes one table of a published virtual connection: its physical source and content-item
 * identity, plus its parent connection, UUID luid and extract refresh state.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.content.IContentItem;

import java.util.Date;
import java.util.UUID;

/**
 * Represents a table in a published virtual connection
 */
public interface IPublishedConnectionTable extends IPublishedConnectionTableCommonRevisionProperties, IContentItem {
    IPublishedConnection getParentPublishedConnection();

    int getParentPublishedConnectionId();

    UUID getLuidAsUuid();

    boolean isExtractEnabled();

    Date getExtractsRefreshedAt();
}
