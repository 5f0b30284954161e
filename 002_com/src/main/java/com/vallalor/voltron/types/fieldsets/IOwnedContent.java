package com.vallalor.voltron.types.fieldsets;

/**
 * Content that has an owner.
 */
public interface IOwnedContent {
    Long getOwnerId();
    String getOwnerName();
}
