/*
 * Builds the parent editor for datasource files, passing it two edit factories that tag each edit
 * with the Datasource type and share the injected service.
 */
package com.elverel.domain.content.editor;

import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.model.workgroup.service.VqlServerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Edits the extract references and root extract connections of datasource files.
 */
@Component
public class DatasourceFileEditor extends PublishedResourceFileEditor {

  /**
   * @see IPublishedResource.Type#Datasource
   */
  private static final IPublishedResource.Type TYPE = IPublishedResource.Type.Datasource;

  @Autowired
  public DatasourceFileEditor(VqlServerService vqlServerService) {
    // Extract edits merge into one combined map, so many datasources need a single service call,
    // while connection edits chain through one temp file per step.
    super(
        (datasourceName, extractDb) -> new ContentFileExtractReplacement(TYPE, datasourceName, extractDb, vqlServerService),
        (connectionName, extractDb) -> new ContentFileConnectionDbReplacement(TYPE, connectionName, extractDb, vqlServerService)
    );
  }
}
