package com.vallalor.voltron.types.fieldsets;

import java.time.OffsetDateTime;

/**
 * Content that records when it was last modified.
 */
public interface IModifiedContent {
    OffsetDateTime getModifiedTime();
}
