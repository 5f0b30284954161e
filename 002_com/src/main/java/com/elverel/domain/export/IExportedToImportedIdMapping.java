package com.elverel.domain.export;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

/**
 * For each table of a site import, the id each exported row got when it was imported.
 */
public interface IExportedToImportedIdMapping {
    void addMappingForTable(String tableName, Map<BigInteger, BigInteger> exportedToImportedIdMap);

    /**
     * Null when the row was not imported.
     */
    Integer getImportedId(String tableName, int exportedId);

    List<Integer> getAllImportedIdsForTable(String tableName);
}
