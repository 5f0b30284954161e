package com.vallalor.voltron.types.fieldsets;

import java.util.List;

/**
 * Content that carries tags.
 */
public interface ITaggedContent {
    List<String> getTags();
}
