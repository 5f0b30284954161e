/*
 * Kinds of published connection life cycle change: deletion or update.
 */
package com.elverel.domain.content.publishedconnections.metadata;

public enum PublishedConnectionLifeCycleEventType
{
    Delete,
    Update
}
