package com.vallalor.voltron.types.fieldsets;

/**
 * Content that lives in a project.
 */
public interface IParentProjectContent {
    Long getParentProjectId();
}
