/*
 * Builds ResourceFileProperties for a resource file by choosing, from its published type, how the
 * injected connection handler reads datasources from it. The properties then compute their extract
 * flags once, at construction.
 */
package com.elverel.domain.content.editor;

import com.elverel.domain.content.connections.ConnectionHandler;
import com.elverel.domain.publishing.IPublishedResource;

import java.io.File;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Create properties for published resource files.
 */
@Component
public final class ResourceFilePropertiesFactory {

  private final ConnectionHandler m_connectionHandler;

  @Autowired
  public ResourceFilePropertiesFactory(ConnectionHandler connectionHandler) {

    m_connectionHandler = connectionHandler;
  }

  /**
   * @return the new {@link ResourceFileProperties} that this factory creates based on the type.
   */
  public ResourceFileProperties newFileProperties(File file, IPublishedResource.Type type) {

    // Only Datasource and Workbook are handled; any other type fails with
    // IllegalArgumentException, and a null type throws NullPointerException when switched on.
    switch (type) {
      case Datasource:
        return datasourceProperties(file);
      case Workbook:
        return workbookProperties(file);
      default:
        throw new IllegalArgumentException("Unknown resource type: " + type);
    }
  }

  /**
   * @param tdsFile The datasource file
   */
  public ResourceFileProperties datasourceProperties(File tdsFile) {

    // A datasource file yields exactly one datasource, so the single result is wrapped in a
    // one-element list.
    return new ResourceFileProperties(tdsFile,
        file -> Collections.singletonList(m_connectionHandler.extractDatasourceInfoFromDatasourceFile(file)));
  }

  public ResourceFileProperties workbookProperties(File twbFile) {

    return new ResourceFileProperties(twbFile, m_connectionHandler::extractDatasourceInfoFromWorkbookFile);
  }
}
