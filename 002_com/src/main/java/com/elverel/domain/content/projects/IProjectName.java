/*
 * Minimal id and name pair returned by the project name lookups.
 */
package com.elverel.domain.content.projects;

public interface IProjectName {
    int getId();
    String getName();
}
