package com.elverel.domain.content;

import java.util.Date;

/**
 * An entry of a user's recently used content.
 */
public interface IRecentlyUsedResource {
    int getId();

    int getResourceId();

    ContentType getType();

    Date getLastUsedDate();
}
