/*
 * Turns data source descriptions into DatasourceInfo objects from three kinds of input: protobuf
 * ExtractAndDCInfo messages from the worker, native-library ExtractAndDCInfo wrappers, or plain
 * values with an ExtractInfo holder. Each path creates a DatasourceInfo and fills name, caption,
 * version and connections through its package-private setters, then applies the extract fields
 * through the shared setExtractInfo. The list builders drop sources whose extract class is
 * ":geocoding". The single-source builders for both message types reject such a source with an
 * IllegalArgumentException, so mixed lists must go through the list builders. Each connection
 * becomes a ConnectionInfo named by the "name" entry of its connection attributes.
 */
package com.elverel.nativeapi.connections;

import com.google.common.base.Preconditions;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo;
import com.elverel.nativeapi.dll.ConnectionAndKeyChainAttrsList;
import com.elverel.nativeapi.dll.ExtractAndDCInfo;
import com.elverel.nativeapi.dll.ExtractAndDCInfoList;
import com.elverel.nativeapi.dll.KeychainPair;
import com.elverel.nativeapi.dll.StringOptionTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static methods and, being abstract, is never instantiated directly.
 */
public abstract class DatasourceInfoBuilder {
    /**
     * Plain holder of extract fields for the value-based build; fields left unset keep Java
     * defaults: false, null and 0.
     */
    public static class ExtractInfo {
        public boolean hasExtract;
        public boolean extractActive;
        public String extractClass;
        public String extractDatabase;
        public boolean extractIncrementable;
        public long extractUpdateTime;
        public boolean extractFullRefresh;
    }

    /* This method creates a list of native caller DatasourceInfo using given
     * VizqlWorkerWorkbookInfo.ExtractAndDCInfo, skipping geocoding sources
     */
    public static List<DatasourceInfo> build (final List<VizqlWorkerWorkbookInfo.ExtractAndDCInfo> sourceList) {
        final List<DatasourceInfo> result = new ArrayList<>();

        // Output keeps input order, minus skipped sources; an empty list gives an empty result.
        for(VizqlWorkerWorkbookInfo.ExtractAndDCInfo source: sourceList) {
            // Skipped here because the single-source build below would throw on it.
            if(":geocoding".equals(source.getExtractClass())) {
                continue;
            }

            result.add(build(source));
        }

        return result;
    }

    private static List<ConnectionInfo> buildConnectionInfoList(List<VizqlWorkerWorkbookInfo.ConnectionAndKeyChainAttrs> connAttrList) {
        final List<ConnectionInfo> connections = new ArrayList<>();

        for(VizqlWorkerWorkbookInfo.ConnectionAndKeyChainAttrs connAttrs: connAttrList) {
            final Map<String, String> connectionAttrs = connAttrs.getConnectionMap();
            // The name is null when the connection attributes have no "name" key.
            connections.add(new ConnectionInfo(connectionAttrs.get("name"),
                    connectionAttrs, connAttrs.getKeychainMap()));
        }

        return connections;
    }

    public static DatasourceInfo build(VizqlWorkerWorkbookInfo.ExtractAndDCInfo source) {
        // Guava checkArgument throws IllegalArgumentException for a geocoding source.
        Preconditions.checkArgument(!":geocoding".equals(source.getExtractClass()));

        final DatasourceInfo datasourceInfo = new DatasourceInfo();
        datasourceInfo.setName(source.getName());
        datasourceInfo.setCaption(source.getCaption());
        datasourceInfo.setVersion(source.getVersion());
        datasourceInfo.setHierarchical(source.getIsHierarchical());

        datasourceInfo.setConnections(buildConnectionInfoList(source.getConnAndKeyAttrsList()));
        // An empty update time becomes 0; otherwise it is parsed as a decimal long, so "42" gives
        // 42, and a non-numeric string throws an uncaught NumberFormatException. The message's
        // incremental update flag fills the incrementable field.
        setExtractInfo(datasourceInfo, source.getHasExtract(), source.getExtractActive(), source.getExtractClass(),
                source.getExtractDatabase(), source.getIncrementalUpdate(), source.getExtractUpdateTime().isEmpty() ? 0L : Long.parseLong(source.getExtractUpdateTime()), source.getExtractFullRefresh());

        return datasourceInfo;
    }

    /**
     * Creates a DatasourceInfo object out of a DCInfo object.
     *
     * @param source a DCInfo object describing a data source
     * @return a new DatasourceInfo object
     */
    public static DatasourceInfo build(ExtractAndDCInfo source) {
        Preconditions.checkArgument(!":geocoding".equals(source.getExtractClass()));

        final DatasourceInfo datasourceInfo = new DatasourceInfo();
        datasourceInfo.setName(source.getName());
        datasourceInfo.setCaption(source.getCaption());
        datasourceInfo.setVersion(source.getVersion());

        final List<ConnectionInfo> connections = new ArrayList<>();
        final ConnectionAndKeyChainAttrsList connAndKeychainAttrList = source.getConnAndKeychainAttrs();

        // Each KeychainPair holds connection attributes first and keychain attributes second.
        // stringOptionTableToMap copies both into new HashMaps, so the resulting maps can be
        // changed later, for example by DatasourceInfo.setDBName.
        for (int i = 0; i < connAndKeychainAttrList.size(); i++) {
            final KeychainPair keychainPair = connAndKeychainAttrList.get(i);
            final Map<String, String> connectionAttrs = stringOptionTableToMap(keychainPair.getFirst());
            final Map<String, String> keychainAttrs = stringOptionTableToMap(keychainPair.getSecond());
            final String name = connectionAttrs.get("name");
            final ConnectionInfo connection = new ConnectionInfo(name, connectionAttrs, keychainAttrs);
            connections.add(connection);
        }

        datasourceInfo.setConnections(connections);

        setExtractInfo(datasourceInfo, source.getHasExtract(), source.getExtractActive(), source.getExtractClass(),
                       source.getExtractDatabase(), source.getExtractIncrementable(), source.getExtractUpdateTime(), source.getExtractFullRefresh());

        // Hierarchy is set last here, unlike in the protobuf build; the order has no effect since
        // each setter writes its own field.
        datasourceInfo.setHierarchical(source.getIsHierarchical());

        return datasourceInfo;
    }

    /**
     * Creates a list of DatasourceInfo objects out of an ExtractAndDCInfoList object.
     *
     * @param sourceList a list of DCInfo
     * @return a new list of DatasourceInfo
     */
    public static List<DatasourceInfo> buildList(ExtractAndDCInfoList sourceList) {
        final List<DatasourceInfo> resultList = new ArrayList<>();

        // The wrapper list is iterated as raw Objects and each element is cast, so an element that
        // is not an ExtractAndDCInfo throws ClassCastException.
        for (Object dcInfoObj : sourceList) {
            final ExtractAndDCInfo dcInfo = (ExtractAndDCInfo) dcInfoObj;
            if (":geocoding".equals(dcInfo.getExtractClass())) {
                continue;
            }

            final DatasourceInfo datasourceInfo = DatasourceInfoBuilder.build(dcInfo);
            resultList.add(datasourceInfo);
        }

        return resultList;
    }

    /**
     * Creates a DatasourceInfo object and sets all of its properties
     *
     * @param name  data source name
     * @param caption  data source caption
     * @param version  data source version
     * @param connections  list of ConnectionInfo for the data source
     * @param extractInfo  extract info for the data source
     * @return a new DatasourceInfo object
     */
    public static DatasourceInfo build(
            String name,
            String caption,
            String version,
            List<ConnectionInfo> connections,
            ExtractInfo extractInfo) {
        // This path has no geocoding check and no hierarchy value, so isHierarchical stays false.
        final DatasourceInfo datasourceInfo = new DatasourceInfo();
        datasourceInfo.setName(name);
        datasourceInfo.setCaption(caption);
        datasourceInfo.setVersion(version);
        datasourceInfo.setConnections(connections);
        // With a null extractInfo the extract fields keep their defaults: no extract, inactive,
        // null class and database, update time 0.
        if(extractInfo != null) {
            setExtractInfo(datasourceInfo,
                    extractInfo.hasExtract,
                    extractInfo.extractActive,
                    extractInfo.extractClass,
                    extractInfo.extractDatabase,
                    extractInfo.extractIncrementable,
                    extractInfo.extractUpdateTime,
                    extractInfo.extractFullRefresh);
        }
        return datasourceInfo;
    }

    /**
     * A helper method to set our extract info on our DatasourceInfo
     *
     * @return our new DatasourceInfo
     */
    private static DatasourceInfo setExtractInfo(
            DatasourceInfo datasourceInfo,
            boolean hasExtract,
            boolean isExtractActive,
            String extractClass,
            String extractDatabase,
            boolean isExtractIncrementable,
            long extractUpdateTime,
            boolean isExtractFullRefresh) {

        // Writes every extract field unconditionally, replacing any earlier values; the returned
        // object is the same one passed in.
        datasourceInfo.setHasExtract(hasExtract);
        datasourceInfo.setExtractActive(isExtractActive);
        datasourceInfo.setExtractClass(extractClass);
        datasourceInfo.setExtractDatabase(extractDatabase);
        datasourceInfo.setExtractIncrementable(isExtractIncrementable);
        datasourceInfo.setExtractUpdateTime(extractUpdateTime);
        datasourceInfo.setExtractFullRefresh(isExtractFullRefresh);

        return datasourceInfo;
    }

    /**
     * Convert wrapper over JNI dll data into simple map
     *
     * @param table    dll wrapper over map of String->String
     */
    private static Map<String, String> stringOptionTableToMap(final StringOptionTable table) {
        final Map<String, String> map = new HashMap <>();
        // Each key's value is fetched with one get call; a key repeated in the list simply writes
        // the same map entry again.
        final List<String> keys = table.getKeys();

        for (final String s : keys) {
            map.put(s, table.get(s));
        }

        return  map;
    }
}
