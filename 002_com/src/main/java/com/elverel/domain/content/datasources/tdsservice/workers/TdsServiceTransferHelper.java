/*
 * Answers three yes/no questions for moving datasource files to the separate TDS store, each
 * driven by a site-level feature flag: whether to write separated files, whether to delete legacy
 * files, and whether either flag is on for a site.
 */
package com.elverel.domain.content.datasources.tdsservice.workers;

import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;

import org.springframework.stereotype.Component;

@Component
public class TdsServiceTransferHelper {

  private final IFeatureActivationService m_featureActivationService;

  public TdsServiceTransferHelper(IFeatureActivationService featureActivationService) {
    m_featureActivationService = featureActivationService;
  }

  /**
   * True only when the save flag is on for the datasource's site and no separated repository file
   * exists yet, so an already separated datasource is not separated again.
   */
  public boolean shouldSaveSeparatedTdsFile(IDatasource datasource) {
    return m_featureActivationService.isFeatureActive(
        "TDSSaveToTDSService", datasource.getSiteId())
        && !ISeparatedDatasourcePublishingService.hasSeparatedRepositoryFile(datasource);
  }

  public boolean shouldDeleteLegacyDatasourceFile(IDatasource datasource) {
    return m_featureActivationService.isFeatureActive(
        "TDSDisableSaveInMonolith", datasource.getSiteId())
        && hasLegacyDatasourceFile(datasource);
  }

  /**
   * Any one of the four data ids being non-null counts as a legacy file; all four null means there
   * is nothing to delete.
   */
  private static boolean hasLegacyDatasourceFile(IDatasource datasource) {
    return datasource.getRepositoryDataId() != null || datasource.getDataId() != null
        || datasource.getRepositoryExtractDataId() != null
        || datasource.getReducedDataId() != null;
  }

  public boolean transfersEnabledOnSite(String siteLuid) {
    return m_featureActivationService.isFeatureActive(
        "TDSSaveToTDSService", siteLuid)
        || m_featureActivationService.isFeatureActive(
        "TDSDisableSaveInMonolith", siteLuid);
  }
}
