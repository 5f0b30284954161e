/*
 * Pairs one published connection with the collection of its tables.
 */
package com.elverel.domain.content.publishedconnections;

import java.util.Collection;

public interface IPublishedConnectionAndTables {

    IPublishedConnection getPublishedConnection();

    Collection<IPublishedConnectionTable> getTables();
}
