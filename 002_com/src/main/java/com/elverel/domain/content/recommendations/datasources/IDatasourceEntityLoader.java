/*
 * Narrows the generic recommendations entity loader to remote datasources and datasource entities,
 * and adds one operation that builds an entity from a remote datasource's metadata and connections
 * without reading its file.
 */
package com.elverel.domain.content.recommendations.datasources;

import com.elverel.domain.content.recommendations.IRecommendationsEntityLoader;
import com.elverel.recommendations.graph.domain.RecommendationsDatasourceEntity;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDatasource;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

public interface IDatasourceEntityLoader extends
        IRecommendationsEntityLoader<IRemoteDatasource, RecommendationsDatasourceEntity>
{
    RecommendationsDatasourceEntity datasourceEntityFromWorkgroupDatasource(
        IRemoteDatasource workgroupDatasource, IRemoteAuthenticatedUser spUser);
}
