package com.elverel.nativeapi.connections;

import com.elverel.nativeapi.dll.ExtractAndDCInfo;
import com.elverel.nativeapi.dll.ExtractAndDCInfoList;
import com.elverel.nativeapi.dll.WorkbookMetaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

/**
 * Utilities for dealing with datasource and connection information contained by
 * instances of {@link DatasourceInfo}.
 */
public abstract class DatasourceInfoUtils {
    /**
     * Extracts metadata information from a Tableau workbook file.
     */
    public static List<DatasourceInfo> extractDatasourceInfoFromWorkbookFile(final File workbookFile) {
        // Passes the absolute path, so a relative workbookFile is resolved against the current
        // working directory at call time.
        final WorkbookMetaInfo workbookInfo = getWorkbookMetaInfo(workbookFile.getAbsolutePath());
        final ExtractAndDCInfoList dcInfoList = workbookInfo.getExtractAndDCInfoList();
        return DatasourceInfoBuilder.buildList(dcInfoList);
    }

    /**
     * Extracts metadata information from a Tableau datasource file.
     */
    public static DatasourceInfo extractDatasourceInfoFromDatasourceFile(final File datasourceFile) {
        final ExtractAndDCInfo dcInfo = ExtractAndDCInfo.getDSExtractAndDCInfoFromFile(datasourceFile.getAbsolutePath());
        return DatasourceInfoBuilder.build(dcInfo);
    }
    
    public static WorkbookMetaInfo getWorkbookMetaInfo(final String workbookFile) {
        return WorkbookMetaInfo.getWorkbookMetaInfoFromFile(workbookFile);
    }

    public static List<ConnectionInfo> getConnections(final List<DatasourceInfo> datasourceInfoList) {
        // Keeps every connection in data source order, duplicates included.
        return datasourceInfoList.stream().map(DatasourceInfo::getConnections).flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    public static List<ConnectionInfo> getUniqueConnections(final List<DatasourceInfo> datasourceInfoList) {
        // Connections with equal keychain attributes collapse to one, and the result comes back in
        // no set order.
        return datasourceInfoList.stream().map(DatasourceInfo::getConnections).flatMap(Collection::stream)
                .collect(UniqueConnectionCollector.toList());
    }
    
    /**
     * this utility method returns unique connections collectively for data models and data sources.
     * 
     * This method updates the connection name with the datasource name, as a data model has multiple datasources as connections.
     * 
     * Flow of this method - 
     * 
     * we iterate over each datasource. for every datasource we get the connections list.
     *     we group the data source in 3 conditions -
     *     1. data source connection list empty then we ignore the datasource
     *     2. datasource has a single connection then we check for connection name. for data-model connection name will be NULL, and we update it with datasource name. 
     *         if the name is not NULL then it means its data source, so we add it directly.
     *     3. data source has multiple connections then we add it directly.
     */
    public static List<ConnectionInfo> getUniqueConnectionsUpdateDCNameWhenNull(
            final List<DatasourceInfo> datasourceInfoList) {
        List<ConnectionInfo> connInfosToReturn = new ArrayList<ConnectionInfo>();
        // Null or empty input yields a new empty list, never null.
        if (CollectionUtils.isEmpty(datasourceInfoList)) {
            return connInfosToReturn;
        }
        for (DatasourceInfo dsInfo : datasourceInfoList) {
            List<ConnectionInfo> connInfoList = dsInfo.getConnections();
            if (!CollectionUtils.isEmpty(connInfoList)) {
                ConnectionInfo connInfo = connInfoList.get(0);
                // Only a lone unnamed connection takes its data source's name. When there are
                // several connections, unnamed ones are added unchanged.
                if (connInfoList.size() == 1 && connInfo.getName() == null) {
                    // Builds a new ConnectionInfo, so the connection held by the data source is
                    // left unchanged.
                    connInfosToReturn
                            .add(new ConnectionInfo(dsInfo.getName(), connInfo.getConnectionAttributes(), connInfo
                                    .getKeychainAttributes()));
                } else {
                    connInfosToReturn.addAll(connInfoList);
                }
            }
        }
        // Deduplication runs after renaming, so entries with equal keychains collapse even when
        // their names differ. The later entry in the list is kept.
        return connInfosToReturn.stream().collect(UniqueConnectionCollector.toList());
    }

    public static List<Map<String, String>> getKeychains(final List<DatasourceInfo> datasourceInfoList) {
        // One map per connection, duplicates included, in data source order.
        return datasourceInfoList.stream().map(DatasourceInfo::getConnections).flatMap(Collection::stream)
                .map(ConnectionInfo::getKeychainAttributes).collect(Collectors.toList());
    }

    public static List<Map<String, String>> getUniqueKeychains(final List<DatasourceInfo> datasourceInfoList) {
        // Yields one keychain per distinct keychain map, taken from the deduplicated connections.
        final List<ConnectionInfo> uniqueConnections = getUniqueConnections(datasourceInfoList);
        return uniqueConnections.stream().map(ConnectionInfo::getKeychainAttributes).collect(Collectors.toList());
    }
    
    /**
     * Gets a collection of filenames of the local files used to store extracts associated with the given
     * data connection.
     */
    public static List<String> getExtractFilesAssociatedWithDatasource(final DatasourceInfo dcInfo) {
        final List<String> extracts = new ArrayList<>();
        // check the extract engine db used
        if (dcInfo.isExtractActive()) {
            // Only the file name is kept; for example, /data/x/extract.hyper gives extract.hyper.
            extracts.add(new File(dcInfo.getExtractDatabase()).getName());
        }

        // check inside the connections
        dcInfo.getConnections().forEach(connInfo -> {
            // Exact match on the lowercase literal "true". A missing attribute or any other value
            // skips the connection.
            if (connInfo.isHyperOrTDEConnection() && "true".equals(connInfo.getConnectionAttributes().get("extract-engine"))) {
                extracts.add(new File(connInfo.getConnectionDBName()).getName());
            }
        });
        // The same name can appear twice if the active extract database is also named by a
        // connection.
        return extracts;
    }
}
