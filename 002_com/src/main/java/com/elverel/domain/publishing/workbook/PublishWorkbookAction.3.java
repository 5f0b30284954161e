package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.publishing.workbook.operation.IPublishWorkbookAction;
import com.elverel.domain.publishing.workbook.support.DomainSupportService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomainService;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.exceptions.InsufficientSiteRoleException;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;
import com.elverel.model.auditing.IAuditService;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.Pair;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PublishWorkbookAction implements IPublishWorkbookAction {

	protected Logger m_logger = LoggerFactory.getLogger(PublishWorkbookAction.class);

	private final IAuthenticationConfigurationService m_authenticationConfigService;

	private final IUserService m_userService;

	private final ILocalizedStrings m_localizedStrings;

	private final IGroupService m_groupService;

	private final IDomainService m_domainService;

	private final IReducedResourcePublishingService m_reducedResourcePublishingService;
	private final IAuditService m_auditService;
	private final PublishingPostProcessingHandler m_postProcessingHandler;

	@PublishingInstrumented(monitorSubCalls = true)
	private Workbook createOrUpdateWorkbookAndAssociatedEntities(
			IMetric metric, IAuthenticatedUser authenticatedUser, IPublishWorkbookContext publishWorkbookContext,
			String sheetVersion, List<DatasourceInfo> datasourceList, ISite site, Optional<IWorkbook> updateWorkbook,
			Date publishDateUTC, String computedSheetValue, LanguageCode languageCode) throws Exception {
		PublishWorkbookParams publishWorkbookParams = publishWorkbookContext.getInput();
		Workbook publishedWorkbook = null;
		try {
			publishedWorkbook = new Workbook(authenticatedUser.getUserId(), datasourceList, sheetVersion, site,
					publishWorkbookParams.getDbInstanceType());

			WorkbookCommands workbookCommands = new WorkbookCommands(authenticatedUser, publishedWorkbook, publishWorkbookParams,
					authenticatedUser.getUserId());

			// The result replaces the freshly constructed workbook. Everything below must use this
			// returned instance.
			publishedWorkbook = workbookCommands.createOrUpdateWorkbookSources(updateWorkbook, site);
			metric.annotate("View count at creation", Integer.toString(publishedWorkbook.getViews().size()));

			// The padlock info is set before the checksum info is persisted
			workbookCommands.createOrReplacePadlockFileForEditorOnly(publishWorkbookParams.getTabPageTrustedAsOfTimePadlockFileMap());

			// The checksum is stored under the id of the workbook returned by
			// createOrUpdateWorkbookSources, so it must come after that call.
			IWorkbookChecksumPersister workbookChecksumPersister = publishWorkbookParams.getWorkbookChecksumPersister();
			workbookChecksumPersister.persistChecksumInfo(publishWorkbookParams.getTwbPath(), publishWorkbookParams.getWorkbookChecksumInfo(),
					publishedWorkbook.getId(), publishWorkbookParams.getWorkbookChecksumInfoVersion(), languageCode);

			// Null from getImpersonateId means no impersonation was requested, so it becomes an
			// empty Optional here.
			Optional<Integer> optImpersonateId = Optional
					.ofNullable(getImpersonateId(authenticatedUser, site, publishWorkbookParams, languageCode));
			// The embedded flag is passed on as the string "true" or "false".
			String embeddedStatusStr = Boolean.toString(publishWorkbookParams.isEmbeddedView());
			boolean publishUsingAdmin = authenticatedUser.isRestrictedServerAdminOrAdmin();
			workbookCommands.associateWorkbookRelatedEntities(
					optImpersonateId,
					publishedWorkbook,
					publishWorkbookParams.getProjectId(),
					workbookCommands.keepScheduleAssociationIfViewsMatch(updateWorkbook, publishedWorkbook),
					datasourceList,
					site,
					embeddedStatusStr,
					publishUsingAdmin,
					publishDateUTC,
					computedSheetValue);
		}
		catch(Exception e) {
			// The workbook is assigned before any step that can fail except its own constructor,
			// so its id is logged whenever it exists.
			if(publishedWorkbook != null)
				m_logger.warn("Caught Exception in createWorkbook, workbook id is {}", publishedWorkbook.getId());
			else
				m_logger.warn("Caught Exception in createWorkbook", publishedWorkbook);
			// Logging only; the original exception reaches the caller unchanged.
			throw e;
		}

		return publishedWorkbook;
	}

	/**
	 * Picks one impersonation target, in order of precedence: explicit id, then user name, then
	 * group name. Returns null when none is given. Lookup failures become publish errors rather
	 * than propagating raw.
	 */
	private Integer getImpersonateId(final IAuthenticatedUser authenticatedUser, final ISite site,
			final PublishWorkbookParams publishWorkbookParams, LanguageCode languageCode) {
		Integer impersonateId = null;
		if (publishWorkbookParams.getImpersonateId() != null) {
			impersonateId = publishWorkbookParams.getImpersonateId();
		} else if (publishWorkbookParams.getImpersonateUsername() != null) {
			final String impersonateUsername = publishWorkbookParams.getImpersonateUsername();
			DomainSupportService dss = new DomainSupportService(m_authenticationConfigService, m_domainService);
			// The name may carry a domain part; it is split so the user is looked up by bare name
			// plus domain id within this site.
			final Pair<String, Integer> pair = dss.splitSysUserNameAndDomainId(impersonateUsername);
			IUser user = null;
			try {
				user = m_userService.getUserByNameAndDomainId(authenticatedUser, 
				                                              pair.first /* userNameOnly */,
				                                              pair.second /* domainId */,
				                                              site.getId());
			} catch(QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
				// Limited user visibility is reported as an insufficient site role, keeping the
				// original exception as the cause.
				throw new InsufficientSiteRoleException(UserErrorCode.QUERY_USER_DENIED_BECAUSE_OF_LIMITED_USER_VISIBILITY, 
				                                          m_localizedStrings.get("errors.permissions.limited_user_visibility", languageCode), 
				                                          ex);					
			}
			if(user == null) {
				// A lookup that returns no user is a client argument error, reported with the
				// requested name in the localized message.
				throw new PublishingException(m_localizedStrings.get("errors.reportable.impersonation.user_not_found", languageCode, impersonateUsername), 
			                                  new ServerStatusInfo(new TableauErrorCode(2030207507), 
			                                  TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
			}
			impersonateId = user.getId();
		} else if (publishWorkbookParams.getImpersonateGroupname() != null) {
			final String impersonateGroupname = publishWorkbookParams.getImpersonateGroupname();
			try {
				IGroup group = m_groupService.lookupByName(authenticatedUser, impersonateGroupname, site.getId());
				// a group is given as its negated id
				impersonateId = -group.getId();
			} catch(QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
				throw new InsufficientSiteRoleException(UserErrorCode.QUERY_USER_DENIED_BECAUSE_OF_LIMITED_USER_VISIBILITY, 
				                                          m_localizedStrings.get("errors.permissions.limited_user_visibility", languageCode), 
				                                          ex);
			}
			catch (NotFoundException exc) {
				// An unknown group name is a client argument error, like an unknown user.
				throw new PublishingException(m_localizedStrings.get("errors.reportable.impersonation.group_not_found", languageCode, impersonateGroupname), 
				                              new ServerStatusInfo(new TableauErrorCode(-1498130681), 
				                              TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
			}
		}
		return impersonateId;
	}

	/**
	 * Writes one audit entry for the workbook, then one per view it holds; a workbook with no
	 * views gets only the first.
	 */
	private void auditPublishWorkbook(IAuthenticatedUser authenticatedUser, IWorkbook publishedWorkbook) {
		m_auditService.auditPublishWorkbook(authenticatedUser.getUserId(), publishedWorkbook);
		for(IView view : publishedWorkbook.getViews()) {
			m_auditService.auditPublishView(authenticatedUser.getUserId(), view);
		}
	}

	@Override
	@PublishingInstrumented(monitorSubCalls = true)
	public void validate(IMetric metric, PublishWorkbookContext context) {
		try {
			// validateImpl runs inside the post-processing handler with this context's
			// post-processing state. Any Throwable from it is passed to rethrow$ and thrown from
			// here.
			m_postProcessingHandler.handleValidate(metric, () -> validateImpl(metric, context),
					context.getPostProcessingContext());
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

	@PublishingInstrumented(monitorSubCalls = true)
	@Override
	public IWorkbook execute(IMetric metric, PublishWorkbookContext context) {
		try {
			// The handler's result is the value from executePublishWorkbook and is cast back to
			// IWorkbook for the caller.
			return (IWorkbook) m_postProcessingHandler.handleExecute(metric, () -> executePublishWorkbook(metric, context),
					context.getPostProcessingContext());
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}
}
