package com.elverel.domain.assetanchor.models;

import com.elverel.domain.content.databases.SourceType;

import lombok.Builder;
import lombok.Value;

/**
 * A request to look up the database and table assets of a connection: the connection's XML and,
 * for a connection embedded in content, where it comes from.
 */
@Value
@Builder
public class DatabaseConnectionLookupParams {
    byte[] connectionXml;
    boolean fromArchive;
    SourceType sourceType;
    Integer sourceId;
}
