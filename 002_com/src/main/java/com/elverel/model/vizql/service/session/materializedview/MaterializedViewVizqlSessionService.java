/*
 * Warms a worker's query cache for a workbook from its materialized views.
 * warmCacheUsingMaterializedViews first checks that the workbook has any such views. It then runs
 * warmCacheUsingMaterializedViewsHelper either on a site-isolated pool or inline, chosen by the
 * async_cache_warmup_using_materialized_views setting, which defaults to true. The helper loads
 * the views, resolves the parent project for logging, opens a transient session, maps extract
 * paths and sets the query cache timestamp, then calls warmCacheNative once or twice.
 * warmCacheNative groups views by data source through buildWarmingCacheUsingMVsPerDSParamsList and
 * sends one request to m_worker per call.
 */
package com.elverel.model.vizql.service.session.materializedview;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.vallalor.threadutils.IRunnableFactory;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWarmCacheUsingMaterializedViews.WarmCacheUsingMaterializedViewsParams;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWarmCacheUsingMaterializedViews.WarmingCacheUsingMVsPerDSParams;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWarmCacheUsingMaterializedViews.WorkbookCacheWarmingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.materializedviews.IMaterializedView;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.domain.vql.ITransientSessionHandle;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaterializedViewVizqlSessionService implements IMaterializedViewVizqlSessionService {
  protected Logger m_logger = LoggerFactory.getLogger(MaterializedViewVizqlSessionService.class);

  /**
   * Supplies materialized view metadata, the warming thread pool, telemetry reporting and the
   * trimming of non-prioritized views.
   */
  @Autowired
  IMaterializedViewService m_materializedViewService;

  @Autowired
  IAppConfig m_app;

  @Autowired
  IRunnableFactory m_runnableFactory;

  @Autowired
  IVizqlWorker m_worker;

  @Autowired
  IProjectService m_projectService;

  @Autowired
  IAuthorizationService m_authorizationService;

  @Autowired
  ITransientSessionFactory m_transientSessionFactory;
  
  @Autowired
  SiteContextDecorator m_siteContextDecorator;

  @Autowired
  IExtractStorageService m_extractStorageService;

  /**
   * Returns false only when haveMaterializedViewsForObject finds none for the workbook on the
   * user's site. With async on, true means only that warming was submitted, since the helper logs
   * its failures and never reports them back.
   */
  @Override
  public boolean warmCacheUsingMaterializedViews(IAuthenticatedUser user, Workbook workbook, String xmlKeychain,
      int viewInFocusIndex, String viewInFocusName, boolean isTabbed, long lastUpdatedMillisUTC) {
    if (!m_materializedViewService.haveMaterializedViewsForObject(workbook.getId(), user.getSiteId())) {
      return false;
    }
    // A missing property means async; the property is read again on every call.
    boolean async = m_app.getProperty("async_cache_warmup_using_materialized_views", Boolean.class).orElse(true);
    // When async, warm the cache on the site-isolated warming thread pool; otherwise warm it inline.
    if (async) {
      // A new SiteIsolationExecutor wraps the shared warming pool on each call; the Future from
      // submit is dropped, so failures surface only through the helper's own logging.
      ExecutorService threadPoolExecutor =
          new SiteIsolationExecutor(m_siteContextDecorator, m_materializedViewService.getThreadPoolForWarmingCache());
      threadPoolExecutor.submit(m_runnableFactory.wrapWithDecorators(() -> 
        warmCacheUsingMaterializedViewsHelper(user, workbook, xmlKeychain, viewInFocusIndex, viewInFocusName, isTabbed,
          lastUpdatedMillisUTC)));
    } else {
      warmCacheUsingMaterializedViewsHelper(user, workbook, xmlKeychain, viewInFocusIndex, viewInFocusName, isTabbed,
          lastUpdatedMillisUTC);
    }
    return true;
  }

  /**
   * Runs the whole warming pass and turns any RuntimeException into an error log, so callers on
   * either path see no failure. The finally block closes any session opened, including on the
   * early returns after session creation, and writes the end log only when the begin log was
   * written.
   */
  private void warmCacheUsingMaterializedViewsHelper(IAuthenticatedUser user, Workbook workbook, String xmlKeychain,
      int viewInFocusIndex, String viewInFocusName, boolean isTabbed, long lastUpdatedMillisUTC) {
    boolean emitEndLog = false;
    ITransientSessionHandle sessionHandle = null;
    String workbookInfo = null;

    try {
      // An index below 1 is rejected before any lookup; for example, 0 logs an error and warms
      // nothing.
      if (viewInFocusIndex < 1) {
        m_logger.error("tableau-materialized-views: " + "illegal value during cache warming using materialized views "
            + "for viewIndex " + viewInFocusIndex);
        return;
      }
      // Tabbed workbooks pass Integer.MAX_VALUE in place of the in-focus index, and the tabbed
      // branch below splits the result by the in-focus bit.
      List<IMaterializedView> materializedViews = m_materializedViewService.getMaterializedViews(user,
        workbook.getId(), workbook.getRevision(), isTabbed ? Integer.MAX_VALUE : viewInFocusIndex);

      if (materializedViews == null || materializedViews.isEmpty()) {
        return;
      }
      // The project is looked up as the site's service process user, not the requesting user; it
      // feeds only the log text, yet a null project still stops warming.
      IProject project = m_projectService.getParentProjectForContentItem(
          m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
        new com.elverel.domain.content.workbooks.Workbook(workbook));

      if (project == null) {
        return;
      }

      // workbookInfo is null until this point, so an exception raised earlier is logged with null
      // in place of the workbook details.
      workbookInfo = String.format(
        "site_name=\"%s\", site_id=%d, project_name=\"%s\", project_id=%d, workbook_name=\"%s\"," +
          " workbook_id=%d", user.getSiteName(), user.getSiteId(), project.getName(), project.getId(),
          workbook.getName(), workbook.getId());

      m_logger.info(String.format("tableau-materialized-views: begin warming cache for %s",
        workbookInfo));
      
      // Set only after the begin log, so begin and end messages pair up.
      emitEndLog = true;

      // Shared by both warmCacheNative calls; the worker gets the timestamp as raw millis here,
      // while the session gets it as a Date below.
      WorkbookCacheWarmingParams workbookParams = WorkbookCacheWarmingParams.newBuilder()
        .setSiteName(user.getSiteName())
        .setUserName(user.getName())
        .setLastUpdatedMillisUtc(lastUpdatedMillisUTC)
        .setXmlKeychain(xmlKeychain)
        .setViewInFocusName(viewInFocusName)
        .setWorkbookId(String.valueOf(workbook.getId()))
        .build();

      sessionHandle = m_transientSessionFactory.create(user);
      // The session must be created before getSessionId, and its id keys the extract path mapping
      // and each worker request.
      sessionHandle.createSession(null, false);
      IVqlSessionId vqlSessionId = sessionHandle.getSessionId();
      if (vqlSessionId == null) {
        m_logger.info(String.format("tableau-materialized-views: received null session id when warming cache for %s", 
          workbookInfo));
        return;
      }

      // Extract paths are mapped to this session and telemetry is reported before any warming
      // request is sent.
      m_extractStorageService.mapExtractPathsForWorkbook(vqlSessionId.toString(), workbook.getId());
      m_materializedViewService.reportCacheWarmingToTelemetry(user.getSiteLuid(), workbook.getLuid());
      sessionHandle.setSessionQueryCacheTS(new Date(lastUpdatedMillisUTC), null, null);

      if (isTabbed) {
        // Splits the views in place: those whose sheet bit map has the bit at the in-focus index
        // move to inFocusViews and are removed from materializedViews, leaving only other sheets'
        // views. This needs the list from getMaterializedViews to support remove.
        List<IMaterializedView> inFocusViews = new LinkedList<>();
        for (Iterator<IMaterializedView> iter = materializedViews.iterator(); iter.hasNext();) {
          IMaterializedView view = iter.next();
          if (view.getSheetBitMap().get(viewInFocusIndex)) {
            inFocusViews.add(view);
            iter.remove();
          }
        }

        // In-focus views go first as a prioritized request, and the rest are reduced by the
        // service before a second, non-prioritized request.
        warmCacheNative(vqlSessionId, inFocusViews, workbookParams, true);
        warmCacheNative(vqlSessionId,
            m_materializedViewService.reduceNonPrioritizedViewWarmingCount(materializedViews), workbookParams, false);
      }
      else {
        warmCacheNative(vqlSessionId, materializedViews, workbookParams, true);
      }
    }
    catch (RuntimeException e) {
      m_logger.error(String.format("tableau-materialized-views: exception in warming cache for %s: %s\n%s",
        workbookInfo, e.getMessage(), ExceptionUtils.getStackTrace(e)));
    }
    finally {
      if (sessionHandle != null) {
        sessionHandle.close();
      }
      if (emitEndLog) {
        m_logger.info(String.format("tableau-materialized-views: end warming cache for %s",
          workbookInfo));
      }
    }
  }

  private void warmCacheNative(IVqlSessionId vqlSessionId, Collection<IMaterializedView> materializedViews,
      WorkbookCacheWarmingParams workbookParams, boolean prioritized) {
    // An empty collection sends nothing; for example, a tabbed workbook with no view on the
    // in-focus sheet makes only the non-prioritized request.
    if (materializedViews.isEmpty()) {
      return;
    }

    List<WarmingCacheUsingMVsPerDSParams> warmingCacheUsingMVsPerDSParamsList =
      buildWarmingCacheUsingMVsPerDSParamsList(materializedViews);
    WarmCacheUsingMaterializedViewsParams warmCacheParams = WarmCacheUsingMaterializedViewsParams.newBuilder()
      .addAllQueryParamsPerDs(warmingCacheUsingMVsPerDSParamsList)
      .setPrioritized(prioritized)
      .setWorkbookParams(workbookParams)
      .setSessionId(VqlSessionId.toProto(vqlSessionId))
      .build();

    // One worker request carries every data source group along with the shared workbook params and
    // session id.
    m_worker.warmCacheUsingMaterializedViews(warmCacheParams);
  }

  /**
   * Groups views by data source name. The first view seen for a name sets the connection
   * attributes, the sosId entry, the relation XML and the query directory. Later views of that
   * name add only their table name, file name, duration and hash, so the four lists stay parallel
   * within a group. For views A and B on ds1 and C on ds2, the result holds two entries: ds1 with
   * two items per list and ds2 with one.
   */
  private List<WarmingCacheUsingMVsPerDSParams> buildWarmingCacheUsingMVsPerDSParamsList(
      Collection<IMaterializedView> materializedViews) {
    Map<String, WarmingCacheUsingMVsPerDSParams.Builder> warmingCacheUsingMVsPerDSParamsBuilderMap =
      new HashMap<>();
    for (IMaterializedView view : materializedViews) {
      WarmingCacheUsingMVsPerDSParams.Builder warmCacheParamsBuilder =
        warmingCacheUsingMVsPerDSParamsBuilderMap.get(view.getDataSourceName());

      if (warmCacheParamsBuilder == null) {
        warmCacheParamsBuilder = WarmingCacheUsingMVsPerDSParams.newBuilder()
          .putAllMaterializedViewConnAttrs(view.getMaterializedViewAttributes())
          .putMaterializedViewConnAttrs("sosId", view.getMaterializedViewDirectorySosId())
          .putAllSrcDatasourceAttrs(view.getSourceDataConnectionAttributes())
          .setRelationXmlForCache(view.getExtendedCacheKeyRelationXML())
          .setMaterializedQueryDirPath(view.getMaterializedQueryDirectoryPath())
          .setDatasourceId(view.getDataSourceName());

        warmingCacheUsingMVsPerDSParamsBuilderMap.put(view.getDataSourceName(), warmCacheParamsBuilder);
      }

      warmCacheParamsBuilder.addMaterializedViewTableNames(view.getQueryTableName())
        .addMaterializedQueryFileNames(view.getQueryFileName())
        .addQueryDurationsInSeconds(view.getQueryExecutionTimeSeconds())
        .addQueryHashList(view.getQueryHash());
    }

    // Built from HashMap values, so the order of groups follows the map, not the input order.
    List<WarmingCacheUsingMVsPerDSParams> paramVector = new ArrayList<>();
    for (WarmingCacheUsingMVsPerDSParams.Builder warmCacheParamsBuilder : warmingCacheUsingMVsPerDSParamsBuilderMap.values()) {
      paramVector.add(warmCacheParamsBuilder.build());
    }

    return paramVector;
  }
}
