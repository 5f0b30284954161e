package com.elverel.domain.content.publishedconnections;

/**
 * A relational source of data, such as a database table or custom SQL query, that can be read
 * from to populate an extract table.
 */
public interface IPhysicalSource {
}
