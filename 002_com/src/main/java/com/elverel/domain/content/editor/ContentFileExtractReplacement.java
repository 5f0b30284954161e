package com.elverel.domain.content.editor;

import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.model.workgroup.service.VqlServerService;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link IFileEdit} that modifies the value of the <em>dbname</em> attribute of the extracts of
 * named datasources.
 */
class ContentFileExtractReplacement implements IFileEdit {

  private final IPublishedResource.Type m_type;
  /**
   * Maps each datasource name to the attribute changes for its extract. There is one entry per
   * datasource, and every map here holds only dbname.
   */
  private final Map<String, Map<String, String>> m_extractReplacements = new HashMap<>();
  private final VqlServerService m_vqlServerService;

  ContentFileExtractReplacement(final IPublishedResource.Type type,
      final String datasourceName,
      final String newExtractDatabaseName,
      final VqlServerService vqlServerService) {

    m_type = type;
    m_vqlServerService = vqlServerService;
    addDbNameModification(datasourceName, newExtractDatabaseName);
  }

  /**
   * Used by the merge method to return a single change combining all given replacement maps.
   */
  private ContentFileExtractReplacement(IPublishedResource.Type type,
      VqlServerService vqlServerService,
      Map<String, Map<String, String>>... changeMaps) {

    // Maps are copied in order, so for a shared datasource name the later map wins. For example,
    // {A:{dbname:x}} then {A:{dbname:y}} leaves A with y.
    Arrays.stream(changeMaps).forEach(m_extractReplacements::putAll);

    m_type = type;
    m_vqlServerService = vqlServerService;
  }

  /**
   * Edit the extracts of the datasources named in this object's replacements, changing their dbname attribute.
   */
  @Override
  public File apply(final File file) {

    File fileWithReplacedExtracts = IFileEdit.createTempFile();

    m_vqlServerService.editExtractConnections(file, fileWithReplacedExtracts, m_type, m_extractReplacements);

    return fileWithReplacedExtracts;
  }

  @Override
  public IFileEdit merge(IFileEdit change) {

    if (!(change instanceof ContentFileExtractReplacement)) {
      // Other edit kinds cannot be folded into the map, so the edits are chained: the given change
      // runs first and this edit runs on its output.
      return IFileEdit.super.merge(change);
    }

    ContentFileExtractReplacement other = (ContentFileExtractReplacement) change;

    // Folding both maps into one edit means a single editExtractConnections call and a single temp
    // file for all datasources.
    return new ContentFileExtractReplacement(m_type, m_vqlServerService, m_extractReplacements, other.m_extractReplacements);
  }

  private void addDbNameModification(String datasourceName, String extractDatabaseName) {

    // Each datasource gets its own map, so merged instances never share a mutable inner map.
    HashMap<String, String> modifications = new HashMap<>();
    modifications.put("dbname", extractDatabaseName);

    m_extractReplacements.put(datasourceName, modifications);
  }
}
