package com.elverel.api.shared.utils;

/**
 * An implementation of this interface will contain order fields present in Recently Used resources
 */
public interface IComparableRecentlyUsedResource {
    /**
     * Accessors feed RecentlyUsedResourceSorter; the two timestamp strings must match its ISO-8601
     * pattern.
     */
    String getName();
    String getType();
    String getModifiedAt();
    String getProjectName();
    String getContainerName();
    String getOwnerName();
    String getLastUsed();
    Long getHitCount();
    int getId();

    String getWorkbookName();
}
