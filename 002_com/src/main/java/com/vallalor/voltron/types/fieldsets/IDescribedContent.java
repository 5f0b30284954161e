package com.vallalor.voltron.types.fieldsets;

/**
 * Content that has a description.
 */
public interface IDescribedContent {
    String getDescription();
}
