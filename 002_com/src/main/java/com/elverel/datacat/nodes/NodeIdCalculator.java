/*
 * Derives stable graph node ids as UUIDs from the strings that identify each kind of node. Every
 * public method picks a NodeType and passes its identifying strings, in a fixed order, to
 * calculateNodeId, which hashes the type name and the values with SHA-256 and keeps the first 16
 * bytes. Equal inputs therefore always give equal ids, across runs and machines. Several methods
 * take another node's id as a string, so a child's id is built from its parent's id once that has
 * been computed.
 */
package com.elverel.datacat.nodes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lombok.NonNull;

/**
 * The static utility methods for calculating Graph Node IDs.
 */
public final class NodeIdCalculator {

    /**
     * A byte used to separate string components for Node ID calculation. See
     * {@link NodeIdCalculator#calculateMessageDigestWithValues} for more details.
     */
    private static final byte SEPARATOR = 0;

    /**
     * Enforce that the static utility class cannot be instantiated.
     */
    private NodeIdCalculator() {
        // Throwing here also stops instantiation through reflection, not only from other classes.
        throw new AssertionError("static class");
    }

    public static UUID calculatePublishedDatasourceNodeId(@NonNull String datasourceUri) {
        return calculateNodeId(NodeType.PUBLISHED_DATASOURCE, datasourceUri);
    }

    public static UUID calculateEmbeddedDatasourceNodeId(@NonNull String workbookNodeId, String datasourceName) {
        return calculateNodeId(NodeType.EMBEDDED_DATASOURCE, workbookNodeId, datasourceName);
    }

    /**
     * Argument order is part of the hash input, so swapping fieldName and datasourceNodeId yields
     * a different id.
     */
    public static UUID calculateFieldNodeId(@NonNull String fieldName, @NonNull String datasourceNodeId) {
        return calculateNodeId(NodeType.FIELD, fieldName, datasourceNodeId);
    }

    public static UUID calculateFlowOutputStepNodeId(@NonNull String stepId, @NonNull String flowNodeId) {
        return calculateNodeId(NodeType.FLOW_OUTPUT_STEP, stepId, flowNodeId);
    }

    public static UUID calculateParameterNodeId(
            @NonNull String referencedParameterName, @NonNull String datasourceNodeId) {
        return calculateNodeId(NodeType.PARAMETER, referencedParameterName, datasourceNodeId);
    }

    public static UUID calculateDatasourceFilterNodeId(@NonNull String fieldNodeId, @NonNull String datasourceNodeId) {
        return calculateNodeId(NodeType.DATASOURCE_FILTER, fieldNodeId, datasourceNodeId);
    }

    /**
     * Both workbook methods hash a single value under WORKBOOK, so the result depends only on the
     * string passed, not on which of the two methods was called.
     */
    public static UUID calculateSiteScopedWorkbookNodeId(String workbookLuid) {
        return calculateNodeId(NodeType.WORKBOOK, workbookLuid);
    }

    public static UUID calculateWorkbookNodeId(String workbookUri) {
        return calculateNodeId(NodeType.WORKBOOK, workbookUri);
    }

    public static UUID calculateSheetNodeId(@NonNull String workbookNodeId, String sheetName) {
        return calculateNodeId(NodeType.SHEET, workbookNodeId, sheetName);
    }

    public static UUID calculateWorksheetFieldNodeId(
            @NonNull String worksheetNodeId, @NonNull final String fieldName) {
        return calculateNodeId(NodeType.WORKSHEET_FIELD, worksheetNodeId, fieldName);
    }

    /**
     * Calculates the node id for a Data Quality Warning node.
     * Note: the {@code warningType} is lowercased before node calculation, for
     * consistency.
     */
    public static UUID calculateDataQualityWarningNodeId(
            @NonNull String contentNodeId,
            @NonNull String warningType) {
        // Locale.ROOT keeps the lowercasing independent of the default locale, so "STALE" and
        // "Stale" give the same id on every machine.
        return calculateNodeId(
                NodeType.DATA_QUALITY_WARNING,
                contentNodeId,
                warningType.toLowerCase(Locale.ROOT));
    }

    /**
     * Calculates the node id for a Data Quality Certification node.
     * Note: the {@code certificationType} is lowercased before node calculation, for
     * consistency.
     */
    public static UUID calculateDataQualityCertificationNodeId(
            @NonNull String contentNodeId,
            @NonNull String certificationType) {
        return calculateNodeId(
                NodeType.DATA_QUALITY_CERTIFICATION,
                contentNodeId,
                certificationType.toLowerCase(Locale.ROOT));
    }

    public static UUID calculateSiteNodeId(@NonNull String siteUri) {
        return calculateNodeId(NodeType.SITE, siteUri);
    }

    public static UUID calculateUserNodeId(@NonNull String userUri) {
        return calculateNodeId(NodeType.USER, userUri);
    }

    public static UUID calculateDatabaseServerNodeId(@NonNull String databaseUri) {
        return calculateNodeId(NodeType.DATABASE_SERVER, databaseUri);
    }

    /**
     * The web data connector, cloud file and file methods all take a database uri, but each hashes
     * under its own NodeType, so one uri gives three different ids.
     */
    public static UUID calculateWebDataConnectorNodeId(@NonNull String databaseUri) {
        return calculateNodeId(NodeType.WEB_DATA_CONNECTOR, databaseUri);
    }

    public static UUID calculateCloudFileNodeId(@NonNull String databaseUri) {
        return calculateNodeId(NodeType.CLOUD_FILE, databaseUri);
    }

    public static UUID calculateFileNodeId(@NonNull String databaseUri) {
        return calculateNodeId(NodeType.FILE, databaseUri);
    }

    public static UUID calculateCustomSqlTableNodeId(
            @NonNull String contentNodeId, @NonNull String connectionName, @NonNull String queryName) {
        return calculateNodeId(NodeType.CUSTOM_SQL_TABLE, contentNodeId, connectionName, queryName);
    }

    public static UUID calculateDatabaseTableNodeId(@NonNull String tableUri) {
        return calculateNodeId(NodeType.DATABASE_TABLE, tableUri);
    }

    /**
     * Calculates the node id given the column uri.
     */
    public static UUID calculateColumnNodeId(@NonNull String columnUri) {
        return calculateNodeId(NodeType.COLUMN, columnUri);
    }

    /** Returns the node id for column nodes based on the parent table's node id and the column's name. */
    public static UUID calculateColumnNodeId(@NonNull String parentTableNodeId, @NonNull String columnName) {
        // Shares NodeType.COLUMN with the uri overload but hashes two values instead of one, so
        // the two forms produce separate ids.
        return calculateNodeId(NodeType.COLUMN, parentTableNodeId, columnName);
    }

    /**
     * None of these arguments is checked for null; a null fails with NullPointerException inside
     * the hashing loop.
     */
    public static UUID calculateFlowInputFieldNodeId(
            String fieldId, String flowNodeId, String wrappedNodeId) {
        return calculateNodeId(NodeType.FLOW_INPUT_FIELD, fieldId, flowNodeId, wrappedNodeId);
    }

    public static UUID calculateFlowOutputFieldNodeId(String fieldId, String flowOutputStepNodeId) {
        return calculateNodeId(NodeType.FLOW_OUTPUT_FIELD, fieldId, flowOutputStepNodeId);
    }

    public static UUID calculateFlowNodeId(String flowUri) {
        return calculateNodeId(NodeType.FLOW, flowUri);
    }

    public static UUID calculateTagNodeId(String name) {
        return calculateNodeId(NodeType.TAG, name);
    }

    /**
     * The site luid comes first, so the same metric luid on two sites yields two ids.
     */
    public static UUID calculateMetricNodeId(@NonNull String siteLuid, @NonNull String metricLuid) {
        return calculateNodeId(NodeType.METRIC, siteLuid, metricLuid);
    }

    public static UUID calculatePublishedConnectionNodeId(@NonNull String siteLuid, @NonNull String pconnLuid) {
        return calculateNodeId(NodeType.PUBLISHED_CONNECTION, siteLuid, pconnLuid);
    }

    public static UUID calculatePublishedConnectionTableNodeId(@NonNull String siteLuid, @NonNull String tableLuid) {
        return calculateNodeId(NodeType.PUBLISHED_CONNECTION_TABLE, siteLuid, tableLuid);
    }

    public static UUID calculateLensNodeId(@NonNull String siteLuid, @NonNull String lensLuid) {
        return calculateNodeId(NodeType.LENS, siteLuid, lensLuid);
    }

    public static UUID calculateAskDataExtensionNodeId(@NonNull String instanceId) {
        return calculateNodeId(NodeType.ASK_DATA_EXTENSION, instanceId);
    }

    /**
     * Builds the hash input with the type name first and the values after it in call order; with
     * no values, only the type name is hashed.
     */
    static UUID calculateNodeId(NodeType nodeType, String... values) {
        // Node ID is defined as SHA-256(Type, Value1, Value2, ...)
        List<String> messageValues = new ArrayList<String>();
        // The enum's toString gives its constant name, such as "USER", so the same value under
        // USER and SITE hashes differently.
        messageValues.add(nodeType.toString());
        messageValues.addAll(Arrays.asList(values));

        MessageDigest messageDigest = calculateMessageDigestWithValues(messageValues);
        // SHA-256 gives 32 bytes; the two getLong reads take the first 16 in big-endian order as
        // the high and low halves, and the rest are dropped, with no UUID version or variant bits
        // set.
        ByteBuffer bytes = ByteBuffer.wrap(messageDigest.digest());
        return new UUID(bytes.getLong(), bytes.getLong());
    }

    /**
     * Returns a message which has been digested. This method serves as a helper for {@link #calculateNodeId}.
     */
    private static MessageDigest calculateMessageDigestWithValues(List<String> values) {
        MessageDigest sha256;
        try {
            // A fresh MessageDigest is taken on each call, since instances hold state and are not
            // safe to share across threads.
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is guaranteed to be supported, this should never happen.
            throw new RuntimeException(e);
        }

        // The zero byte after each value keeps boundaries apart: values ab and c feed a, b, 0, c,
        // 0, while a and bc feed a, 0, b, c, 0.
        for (String value : values) {
            // UTF-8 is fixed so ids do not depend on the platform's default charset.
            sha256.update(value.getBytes(StandardCharsets.UTF_8));

            // Use NUL terminator rather than length prefix.
            sha256.update(SEPARATOR);
        }

        // The digest is returned unfinished; the caller's digest() call completes the hash.
        return sha256;
    }
}
