/*
 * Builds the parent editor for workbook files; it differs from the datasource editor only in
 * tagging each edit with the Workbook type that is passed on to the service.
 */
package com.elverel.domain.content.editor;

import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.model.workgroup.service.VqlServerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Edits the extract references and root extract connections of workbook files.
 */
@Component
public class WorkbookFileEditor extends PublishedResourceFileEditor {

  /**
   * @see IPublishedResource.Type#Workbook
   */
  private static final IPublishedResource.Type TYPE = IPublishedResource.Type.Workbook;

  @Autowired
  public WorkbookFileEditor(VqlServerService vqlServerService) {

    // Both factories capture the same service and type; the connection edit changes only the
    // dbname attribute of the one named connection.
    super(
        (datasourceName, extractDb) -> new ContentFileExtractReplacement(TYPE, datasourceName, extractDb, vqlServerService),
        (connectionName, extractDb) -> new ContentFileConnectionDbReplacement(TYPE, connectionName, extractDb, vqlServerService)
    );
  }
}
