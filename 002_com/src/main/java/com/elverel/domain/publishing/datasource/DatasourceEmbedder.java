/*
 * Creates a datasource record owned by a workbook from the connection details in a DatasourceInfo,
 * persists it through the DAO and returns its id. Fixed values mark the record as embedded:
 * revision "1.0", a "$embedded$_" repository URL, the Workbook parent type and not connectable.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.DatasourceInfo;

import java.util.Date;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatasourceEmbedder implements IDatasourceEmbedder {

  private final IDatasourceDao m_datasourceDao;
  private final IAppConfig m_app;

  @Autowired
  public DatasourceEmbedder(IDatasourceDao datasourceDao, IAppConfig app) {

    m_datasourceDao = datasourceDao;
    m_app = app;
  }

  @Override public int createEmbeddedDatasource(IAuthenticatedUser authUser, int siteId,
                                                IContainerParams containerParams, Integer ownerId,
                                                Date publishDateUtc, DatasourceInfo datasourceInfo,
                                                int workbookId) {
    Datasource datasource = new Datasource();

    // Each embedded datasource starts at revision "1.0" with a fresh random LUID.
    datasource.setRevision("1.0");
    datasource.setLuidUUID(UUID.randomUUID());
    datasource.setFirstPublishedAt(publishDateUtc);

    // A new random UUID after the fixed prefix gives each embedded copy its own repository URL.
    String repositoryUrl = "$embedded$_" + UUID.randomUUID().toString();
    datasource.setRepositoryUrl(repositoryUrl);
    datasource.setSiteId(siteId);
    datasource.setOwnerId(ownerId);
    // The modifying user is recorded as the owner only when the features.ModifiedByUserEnabled
    // flag is on.
    if (m_app.getBool("features.ModifiedByUserEnabled")) {
      datasource.setModifiedByUserId(ownerId);
    }
    // The display name is the caption unless the caption is null or empty; for a caption of "" and
    // name "Sales" it becomes "Sales". The hidden name always keeps the raw name.
    datasource.setName(
        (datasourceInfo.getCaption() != null && !datasourceInfo.getCaption().isEmpty()) ?
        datasourceInfo.getCaption() : datasourceInfo.getName());
    datasource.setHiddenName(datasourceInfo.getName());
    datasource.setIsHierarchical(datasourceInfo.isHierarchical());
    datasource.setConnectable(false);
    datasource.setDocumentVersion(datasourceInfo.getVersion());

    datasource.setParentWorkbookId(workbookId);
    datasource.setIncrementableExtracts(datasourceInfo.isExtractIncrementable());
    datasource.setRefreshableExtracts(datasourceInfo.hasActiveExtract());

    datasource.setParentType(IDatasource.ParentType.Workbook);

    // A negative update time leaves both extract timestamps unset; otherwise it is read as epoch
    // milliseconds and stored as the full-refresh time or the incremental time.
    if (datasourceInfo.getExtractUpdateTime() >= 0) {
      Date extractUpdateTime = new Date(datasourceInfo.getExtractUpdateTime());
      if (datasourceInfo.isExtractFullRefresh()) {
        datasource.setExtractsRefreshedAt(extractUpdateTime);
      } else {
        datasource.setExtractsIncrementedAt(extractUpdateTime);
      }
    }

    datasource.setDbClass(datasourceInfo.getDbClass());

    // The id is read only after persist so that the returned value is the stored record's id.
    m_datasourceDao.persist(datasource);

    return datasource.getId();
  }
}
