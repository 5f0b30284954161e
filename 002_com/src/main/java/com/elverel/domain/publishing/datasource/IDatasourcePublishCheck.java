/*
 * Contract for checking a datasource file on behalf of an authenticated user and returning the
 * check's result data.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.datasources.DatasourcePublishCheckResultData;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;

public interface IDatasourcePublishCheck {
  DatasourcePublishCheckResultData publishCheck(IAuthenticatedUser authUser, File datasourceFile);
}
