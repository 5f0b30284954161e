package com.elverel.domain.content;

import java.util.Date;

/**
 * High level information about a content resource.
 */
public interface IResource {
    /**
     * The kinds of content a resource can be. IResourceName also uses this type, so adding a
     * constant affects both.
     */
    enum Type { WORKBOOK, VIEW, DATASOURCE, PROJECT }

    int getId();                // internal id

    String getLuid();           // external id (LUID)

    int getSiteId();

    Type getType();

    String getName();

    int getOwnerId();

    Date getCreatedAt();

    Date getUpdatedAt();

}
