/*
 * Contract for creating a datasource that is embedded in a workbook and returning its id.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.DatasourceInfo;

import java.util.Date;

public interface IDatasourceEmbedder {
  /**
   * In the shown implementation, parentWorkbookId becomes the owning workbook and the result is
   * the persisted record's id.
   */
  int createEmbeddedDatasource(IAuthenticatedUser authUser, int siteId, IContainerParams containerParams,
                               Integer ownerId, Date publishDateUtc, DatasourceInfo datasourceInfo,
                               int parentWorkbookId);
}
