/*
 * Getter-only view of a column as a content item: its id, site, owning table, remote type, URI,
 * description and nullability.
 */
package com.elverel.domain.content.columns;

import com.elverel.domain.content.IContentItem;

public interface IColumn extends IContentItem {

    int getId();

    int getSiteId();

    int getTableId();

    String getRemoteType();

    String getUri();

    String getDescription();

    boolean isNullable();

}
