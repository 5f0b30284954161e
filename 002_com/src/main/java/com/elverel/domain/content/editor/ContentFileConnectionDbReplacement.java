package com.elverel.domain.content.editor;

import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.model.workgroup.service.VqlServerService;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link IFileEdit} that modifies the value of the <em>dbname</em> attribute of a single named
 * connection.  Intended for use with a Hyper or TDE file connection.
 */
class ContentFileConnectionDbReplacement implements IFileEdit {

  private final IPublishedResource.Type m_type;
  private final String m_connectionName;
  private final String m_newExtractDatabaseName;
  private final VqlServerService m_vqlServerService;

  ContentFileConnectionDbReplacement(final IPublishedResource.Type type,
      final String connectionName,
      final String newExtractDatabaseName,
      final VqlServerService vqlServerService) {

    this.m_type = type;
    this.m_connectionName = connectionName;
    this.m_newExtractDatabaseName = newExtractDatabaseName;
    this.m_vqlServerService = vqlServerService;
  }

  /**
   * Edit the connection in the published resource that has this object's connection name.  In that connection,
   * change the dbname attribute.
   */
  @Override
  public File apply(File file) {

    // The result goes to a new temp file instead of the input file. Each call creates another
    // file, and nothing here deletes it.
    File fileWithReplacedExtracts = IFileEdit.createTempFile();

    Map<String, String> attributeChanges = new HashMap<>();
    attributeChanges.put("dbname", m_newExtractDatabaseName);
    // Only the one connection with this name is edited, and only its dbname attribute is set.
    m_vqlServerService.editConnections(file, fileWithReplacedExtracts, m_type, Collections.singletonList(m_connectionName), attributeChanges);

    return fileWithReplacedExtracts;
  }
}
