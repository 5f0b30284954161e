/*
 * Minimal reference to a project, holding only its id and name.
 */
package com.elverel.domain.content;

public interface IProjectName {
    public int getId();
    public String getName();
}
