package com.elverel.resource.maps;

import java.util.Collection;
import java.util.Map;

public interface IGeocodingStorageUpgradeService
{
    /**
     * @return Map of geocoding entry id to ids of documents to upgrade
     */
    Map<Integer, Collection<Integer>> getDocumentsToUpgrade();

    /**
     * Takes the document id first and the geocoding id second, the reverse of the map's
     * key-to-value order.
     */
    void upgradeWorkbook(int documentId, int geocodingId);
}
