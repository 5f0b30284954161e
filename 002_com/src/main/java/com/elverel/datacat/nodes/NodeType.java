package com.elverel.datacat.nodes;

/**
 * The types of Nodes in the Graph.
 *
 * <p>These types also serve as prefixes of the input strings used to calculate Node Ids.
 */
public enum NodeType {
    /**
     * Constant names, not ordinals, are hashed into node IDs. Reordering or adding constants is
     * harmless, but renaming one changes every ID of that type.
     */
    ASK_DATA_EXTENSION,
    CLOUD_FILE,
    COLUMN,
    CUSTOM_SQL_TABLE,
    DATABASE_SERVER,
    DATABASE_TABLE,
    DATASOURCE_FILTER,
    DATA_QUALITY_CERTIFICATION,
    DATA_QUALITY_WARNING,
    EMBEDDED_DATASOURCE,
    FIELD,
    FILE,
    FLOW,
    FLOW_INPUT_FIELD,
    FLOW_OUTPUT_FIELD,
    FLOW_OUTPUT_STEP,
    LENS,
    METRIC,
    PARAMETER,
    PUBLISHED_CONNECTION,
    PUBLISHED_CONNECTION_TABLE,
    PUBLISHED_DATASOURCE,
    SHEET,
    SITE,
    TAG,
    USER,
    WEB_DATA_CONNECTOR,
    WORKBOOK,
    WORKSHEET_FIELD
}
