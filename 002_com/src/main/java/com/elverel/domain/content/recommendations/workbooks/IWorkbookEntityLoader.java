/*
 * Fixes the generic entity loader's types for workbooks. Its input pairs a remote workbook with
 * its list of remote datasources, and its output is a RecommendationsWorkbookEntity.
 */
package com.elverel.domain.content.recommendations.workbooks;

import com.elverel.domain.content.recommendations.IRecommendationsEntityLoader;
import com.elverel.recommendations.graph.domain.RecommendationsWorkbookEntity;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDatasource;
import com.elverel.recommendations.remote.interfaces.content.IRemoteWorkbook;

import java.util.List;
import java.util.Map;

public interface IWorkbookEntityLoader extends
    IRecommendationsEntityLoader<Map.Entry<IRemoteWorkbook, List<IRemoteDatasource>>, RecommendationsWorkbookEntity> {
}
