package com.elverel.domain.assetanchor.models;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * The database asset found for a connection of the request, with its table assets. The luid is
 * null when the caller may not see the database.
 */
@Value
@Builder
public class DatabaseLookupAsset {
    String connectionName;
    String luid;
    List<TableLookupAsset> tableLookupAssets;
}
