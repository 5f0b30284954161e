package com.vallalor.voltron.types.fieldsets;

import java.time.OffsetDateTime;

/**
 * Content that records when it was created.
 */
public interface ICreatedTime {
    OffsetDateTime getCreatedTime();
}
