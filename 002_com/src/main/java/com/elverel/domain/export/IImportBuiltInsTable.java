package com.elverel.domain.export;

/**
 * <p>
 * Interface that Mappers use to get SQL queries to find the built-in items (those with project = "Default") that
 * exist in the target environment, because those items may need special handling when doing an import. For
 * example, they need to be filtered out from some csv files used for mapping and they need to be mapped to
 * target environment IDs (instead of using the source environment ID contained in the export file).
 * </p>
 */
public interface IImportBuiltInsTable {
    // Returns a query that will fetch the item names and IDs of built-in items for the given entity.
    String getBuiltInsQuery(String tableBaseName);

    // Returns a query that CSV file stamping queries will use as their first line. These queries stamp out each
    // column in a given csv entity mapping file. They will filter out rows that have built-in items.
    String getBuiltInQueryForMappingFile(String sourceDataTable, String delimiter);
}
