/*
 * Manages geocoding entries and their links to workbooks: publishing a site's custom geocoding
 * folder, looking entries up by workbook or by resource type and SOS id, associating and
 * dissociating entries with workbooks, and listing or releasing global entries.
 */
package com.elverel.resource.maps;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.resource.usage.ResourceType;

import java.nio.file.Path;
import java.util.List;

public interface IGeocodingInfoService
{
    void deleteEmbeddedHyperGeocodingUsageEntry(int workbookId);

    /**
     * Returns the descriptor for the published folder, usable with the association and deletion
     * methods.
     */
    ICustomGeocodingDescriptor publishCustomEntry(int siteId, Path geocodingFolder);

    ICustomGeocodingDescriptor getWorkbookEntry(int workbookId);

    ICustomGeocodingDescriptor findCustomEntryByName(ResourceType resourceType, String sosid);

    void associateEntryWithWorkbook(IAuthenticatedUser user, int geocodingId, ResourceType resourceType, String sosid, long size);

    void dissociateEntries(int workbookId);

    void deleteEntryIfUnused(ICustomGeocodingDescriptor customGeocoding);

    void releaseGlobalEntry(int geocodingId);

    /**
     * @return List of global geocoding entries that are active.
     */
    List<IGlobalGeocodingDescriptor> getActiveGlobalEntries();
}
