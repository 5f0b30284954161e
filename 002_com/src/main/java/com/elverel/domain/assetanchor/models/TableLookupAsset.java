package com.elverel.domain.assetanchor.models;

import lombok.Builder;
import lombok.Value;

/**
 * A table asset found for a connection.
 */
@Value
@Builder
public class TableLookupAsset {
    String luid;
    String name;
    String fullName;
}
