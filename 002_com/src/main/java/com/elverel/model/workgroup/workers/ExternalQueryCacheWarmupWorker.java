package com.elverel.model.workgroup.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.model.workgroup.util.ExternalQueryCacheWarmupHelper;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExternalQueryCacheWarmupWorker extends AbstractWorker {

	@Autowired
	private IUsageStatsService m_usageStatsService;

	@Autowired
	private IBackgroundJobService m_backgroundJobService;

	@Autowired
	private IDatasourceService m_datasourceService;

	@Autowired
	private IWorkbookService m_workbookService;

	@Autowired
	private ISiteService m_siteService;

	@Autowired
	private IUserService m_userService;

	@Autowired
	private IAuthorizationService m_authorizationService;

	@Autowired
	private IAppConfig m_app;

	@Autowired
	private WorkbookSessionRenderingService m_workbookSessionRenderingService;

	protected Logger m_logger = LoggerFactory
			.getLogger(ExternalQueryCacheWarmupWorker.class);

	@Autowired
	public ExternalQueryCacheWarmupWorker(
			final IBackgroundJobService backgroundJobService,
			final IInternationalizationService i18nService) {
		super(backgroundJobService, i18nService);
	}

	@Override
	@Instrumented("worker.externalQueryCacheWarmup.execute")
	@Trace(dispatcher = true, metricName = "worker.externalQueryCacheWarmup.execute")
	public void execute(final Object... args) throws Exception {
		// first check if feature is enabled
		if (!m_app.getBool("backgrounder.externalquerycachewarmup.enabled")) {
			// With the feature off, the job returns normally after only a debug log.
			m_logger.debug("External query cache warmup feature disabled. Please enable feature in config to run.");
		} else {
			// args[0] must be a list holding the target type's enum name as a String and then the
			// target id as an Integer. An unknown name makes valueOf throw
			// IllegalArgumentException.
			final List<Object> argsAsList = (List<Object>) args[0];
			// Retrieve the type of object that caused the run as well as its id
			final ITask.TargetType objectType = ITask.TargetType.valueOf((String) argsAsList.get(0));
			final Integer objectId = (Integer) argsAsList.get(1);

			// Get an authenticated user in order to reliably make service calls
			final Integer siteId = m_currentJob.getSiteId();
			IAuthenticatedUser authUser = m_authorizationService
					.getAuthenticatedServiceProcessUser(siteId);
			if (authUser == null) {
				throw new TableauRuntimeException(String.format(
						"No authenticated user for site[%d]", siteId),
						new ServerStatusInfo(
								new TableauErrorCode(-331039959),
								TableauErrorSource.NeedsClassification,
								TableauStatusCode.UNKNOWN));
			}
			// Check whether the cache warmup feature is enabled at the site
			// level
			final ISite site = m_siteService.getSite(authUser, siteId);
			// A missing site or a site with warmup turned off ends the job quietly, with no note
			// and no exception.
			if (site == null || !site.isCacheWarmupEnabled()) {
				return;
			}
			m_logger.info(String.format("Starting cache warmup for %s[%s]",
					objectType, objectId));
			// Prepare a list of workbook IDs that have views to warmup the
			// cache for
			Set<Integer> workbooksToWarmup = prepareWorkbooksToWarmup(
					objectType, objectId, authUser);
			// Variable to check whether cache warmup was successful for all
			// views or not
			boolean allWorkbooksFullyWarmedUp = true;
			// The set holds each workbook once, even if the datasource lookup returns the same id
			// more than once.
			for (final int wbId : workbooksToWarmup) {

				// Retrieve the workbook just one more time to fail-safe in case
				// it was deleted before we started processing it.
				IWorkbook wb = m_workbookService.getWorkbook(authUser, wbId);
				if (wb == null) {
					m_logger.warn(String
							.format("Workbook %d was deleted before job started. Skipping...",
									wbId));
					// A workbook deleted mid-job marks the whole run as not fully warmed up, so
					// the job ends by throwing even though nothing failed to render.
					allWorkbooksFullyWarmedUp = false;
					continue;
				}

				// The calculation of the min hit count to warmup will change
				// workbook by workbook
				int wbOwnerId = wb.getOwnerId();
				IUser owner = m_userService.getUserForId(authUser, wbOwnerId);
				if (owner == null) {
					m_logger.warn(String
							.format("Workbook owner %d was deleted before job started. Skipping...",
									wbOwnerId));
					// A missing owner is treated the same way, because the warmup renders views as
					// the owner and cannot go on without one.
					allWorkbooksFullyWarmedUp = false;
					continue;
				}

				final long minHitCountOneWeek = ExternalQueryCacheWarmupHelper
						.calculateMinimumHitCountToWarmupView(m_app,
								m_datasourceService, m_backgroundJobService,
								authUser, wbId);
				// Get all the views associated with the current workbook being
				// processed in this loop.
				List<IView> wbViews = m_workbookService
						.getViewsForWorkbookWithSystemUser(
								m_authorizationService
										.getAuthenticatedServiceProcessUser(),
								wbId);
				// The hit-count map is keyed by these view ids, and views missing from it are
				// ignored.
				List<Integer> wbViewIds = new ArrayList<Integer>();
				for (IView v : wbViews) {
					wbViewIds.add(v.getId());
				}
				// Increment this variable for each view that's not warmed up
				// and make it 0 for every new workbook
				int numIgnoredViews = 0;
				// Number of views of this workbook for whom the warmup is
				// successful
				int numWarmedUpViews = 0;
				// Get all such view's hit-counts going back 2 weeks and store
				// in a hashmap so that it can be used later for comparison with
				// minHitCountToWarmup
				Map<Integer, Long> twoWeekHitCountMap = m_usageStatsService
						.getLastTwoWeeksTotalHitsMap(authUser,
								ContentType.VIEW, wbViewIds);
				for (IView v : wbViews) {
					// Calculate the AvgHitCountOneWeek for each view and then
					// process minimum hit count logic
					Long twoWeekHitCount = twoWeekHitCountMap.get(v.getId());
					// Integer division truncates the two-week total, so 7 hits over two weeks
					// averages to 3 per week. A view with no entry in the map gets null and is
					// counted as ignored rather than failed.
					Long avgOneWeekHitCount = twoWeekHitCount != null ? twoWeekHitCount / 2
							: null;
					m_logger.debug(String.format("View %d: %d hits",
							v.getId(),
							avgOneWeekHitCount != null ? avgOneWeekHitCount
									: -1));
					// A view passes the threshold only with an average at or above the workbook's
					// minimum. A view that passes but whose warmup returns false adds to neither
					// counter, so it is counted as failed below.
					if (avgOneWeekHitCount != null
							&& avgOneWeekHitCount >= minHitCountOneWeek) {
						// Increment the warmup counter if the warmup for the
						// current view was successful
						numWarmedUpViews += warmupForView(v, owner) ? 1 : 0;
					} else {
						numIgnoredViews++;
					}
				}
				// Views that were neither warmed up nor ignored have failed
				final int numFailedViews = wbViews.size()
						- (numWarmedUpViews + numIgnoredViews);
				m_logger.info(String
						.format("Cache warmup for Workbook[%d] complete: %d out of %d views processed. (%d with < %d hits, %d failed)",
								wbId, numWarmedUpViews, wbViews.size(),
								numIgnoredViews, minHitCountOneWeek,
								numFailedViews));
				// Check if warmup succeeded for all views of the current
				// Workbook[wbId]
				allWorkbooksFullyWarmedUp &= (numFailedViews == 0);
			}
			// Check if warmup succeeded for all views of all the workbooks
			if (allWorkbooksFullyWarmedUp) {
				addNote("External query cache warmup completed succesfully");
			} else {
				// Any skipped workbook or failed view makes the job throw here. The success note
				// is only added when every workbook was found and had no failed views.
				throw new TableauRuntimeException(
						"Some workbook views failed external query cache warmup.Please see the logs for more information.",
						new ServerStatusInfo(
								new TableauErrorCode(-1087785967),
								TableauErrorSource.NeedsClassification,
								TableauStatusCode.UNKNOWN));
			}
		}
	}

	/**
	 * Returns true only if the queries for the view run without throwing. Null arguments are
	 * checked only when assertions are enabled.
	 */
	boolean warmupForView(final IView view, final IUser owner) {
		assert view != null : "Null view passed to warmupForView()";
		assert owner != null : "Null owner passed to warmupForView()";
		boolean warmupSuccess = false;
		final ISystemUser systemUser = owner.getSystemUser();
		// Locale and language are looked up outside the try block, so exceptions from these
		// lookups propagate to execute instead of counting as a failed view.
		final LocaleCode locale = new LocaleCode(
				m_userService.getLocaleForSystemUser(systemUser
						.getSystemUserId()));
		// Get language from the owner's system user
		final LanguageCode language = new LanguageCode(
				m_userService.getLanguageForSystemUser(systemUser
						.getSystemUserId()));
		try {
			final WorkbookSessionRenderingService.ViewParams exportParams = new WorkbookSessionRenderingService.ViewParams(
					view, owner, true, locale, language);
			m_workbookSessionRenderingService.executeQueriesForView(exportParams);
			warmupSuccess = true;
		} catch (final Exception ex) {
			m_logger.error(String.format("Exception while warming up View[%d]:Workbook[%d]",
					view.getId(), view.getWorkbookId()), ex);
		} finally {
			m_logger.info(String.format("View[%d]:Workbook[%d] cache warmup complete[%s]",
					view.getId(), view.getWorkbookId(),
					warmupSuccess ? "SUCCESS" : "FAIL"));
		}
		return warmupSuccess;
	}

	@Override
	public boolean runIfSiteSuspended(final Object... args) {
		// The job never runs for a suspended site.
		return false;
	}

	@Override
	public BackgroundJobType getImplementedJobType() {
		return BackgroundJobType.ExternalQueryCacheWarmup;
	}

	/**
	 * This function prepares a list of workbooks by aggregating them depending
	 * on the object type and object id passed in. For workbook object type,
	 * create a set with a single entry that's workbook id. For data source
	 * object type, get all the workbooks that are connected to the passed-in
	 * data source and create a set. This set of workbook Ids is used later on
	 * in order to check for warmup for each view within that workbook.
	 */
	private Set<Integer> prepareWorkbooksToWarmup(final ITask.TargetType objectType,
			final Integer objectId, final IAuthenticatedUser authUser) {
		// Set of Workbook IDs to warm up the cache for
		final Set<Integer> workbooksToWarmup = new HashSet<Integer>();
		// Any other target type leaves the set empty. The loop then does nothing, and the job
		// reports success.
		if (objectType == ITask.TargetType.Workbook) {
			// Create set with single valued workbook id
			workbooksToWarmup.add(objectId);
		} else if (objectType == ITask.TargetType.Datasource) {
			// Get list of workbooks associated with the datasource
			List<Integer> dsList = new LinkedList<Integer>();
			dsList.add(objectId);

			final List<Integer> workbookIds = m_workbookService
					.getConnectedWorkbookIdsForDatasourceIds(authUser,
							objectId);
			m_logger.info(String.format("Found %d associated workbooks for %s[%s]",
					workbookIds.size(), objectType, objectId));
			workbooksToWarmup.addAll(workbookIds);
		}
		return workbooksToWarmup;
	}
}
