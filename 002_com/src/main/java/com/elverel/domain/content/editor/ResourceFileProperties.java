package com.elverel.domain.content.editor;

import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.connections.DatasourceInfo;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Holds a resource file together with its datasources and whether it has extracts or root extract connections.
 */
public class ResourceFileProperties {

  private final File m_resourceFile;
  private final List<DatasourceInfo> m_datasourceList;
  private final boolean m_hasExtracts;
  private final boolean m_hasRootExtractConnections;

  ResourceFileProperties(File resourceFile, Function<File, List<DatasourceInfo>> getDatasourceInfosFunction) {

    this.m_resourceFile = resourceFile;
    // The datasource function runs once, here. The list is exposed read-only.
    this.m_datasourceList = Collections.unmodifiableList(getDatasourceInfosFunction.apply(resourceFile));

    // Both flags are computed once at construction and do not track later changes to the file.
    this.m_hasExtracts = getAllDatasources().stream().anyMatch(DatasourceInfo::hasActiveExtract);
    this.m_hasRootExtractConnections = getAllDatasources().stream()
            .flatMap(ds -> ds.getConnections().stream())
            .anyMatch(ConnectionInfo::isHyperOrTDEConnection);
  }

  /**
   * @return <code>true</code> iff this file contains all of <code>other</code>'s extracted datasources
   *         (compared by extract class and name)
   */
  public boolean containsAllExtractedDatasources(ResourceFileProperties other) {

    // containsAll ignores multiplicity and order, and an empty "other" always yields true. Keys
    // are compared case-sensitively, class included.
    return getExtractedDatasourceNamesPrefixedWithExtractClass()
        .containsAll(other.getExtractedDatasourceNamesPrefixedWithExtractClass());
  }

  /**
   * @return <code>true</code> iff this file contains all of the root extract connections of <code>other</code>
   *         (compared by connection class and caption or name)
   */
  public boolean containsAllRootExtractConnections(ResourceFileProperties other) {

    // Matches on "class:captionOrName" keys. Two connections with the same class and caption count
    // as one.
    return getRootExtractConnectionNamesPrefixedWithType()
        .containsAll(other.getRootExtractConnectionNamesPrefixedWithType());
  }

  public Collection<DatasourceInfo> getAllDatasources() {

    return m_datasourceList;
  }

  /**
   * @return <code>true</code> iff this file has at least one datasource with an active extract.
   */
  public boolean hasExtracts() {

    return m_hasExtracts;
  }

  /**
   * @return <code>true</code> iff this file has at least one Hyper or TDE root extract connection in one of its
   *         datasources.
   */
  public boolean hasRootExtractConnections() {

    return m_hasRootExtractConnections;
  }

  public File getFile() {

    return m_resourceFile;
  }

  /**
   * Get all of the extracted datasource names, <em>prefixed with the extract class</em>.
   */
  private Collection<String> getExtractedDatasourceNamesPrefixedWithExtractClass() {
    // For example, extract class "hyper" and name "Sales" give "hyper:Sales".
    return getAllDatasources().stream()
            .filter(DatasourceInfo::hasActiveExtract)
            .map(ds -> String.format("%s:%s", ds.getExtractClass(), ds.getName()))
            .collect(Collectors.toList());
  }

  /**
   * Get all of the root extract connection captions (if they have caption), prefix with the <em>connection type</em>.
   */
  private Collection<String> getRootExtractConnectionNamesPrefixedWithType() {

    return  getAllDatasources().stream()
              .flatMap(ds -> ds.getConnections().stream())
              .filter(ConnectionInfo::isHyperOrTDEConnection)
              .map(ResourceFileProperties::getConnectionCaptionOrNamePrefixedWithType)
              .collect(Collectors.toList());
  }

  /**
   * @return the connection caption (if it has one) or connection name otherwise
   */
  public static String getConnectionCaptionOrName(ConnectionInfo info) {
    String caption = info.getCaption();

    // Only null falls back to the name, so an empty caption is still used.
    return caption != null ? caption : info.getName();
  }

  private static String getConnectionCaptionOrNamePrefixedWithType(ConnectionInfo info) {
    String name = getConnectionCaptionOrName(info);
    String dbClass = info.getConnectionClass();

    // For example, class "hyper" and caption "Extract" give "hyper:Extract".
    return String.format("%s:%s", dbClass, name);
  }
}
