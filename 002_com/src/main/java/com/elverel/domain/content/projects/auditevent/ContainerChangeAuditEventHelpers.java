package com.elverel.domain.content.projects.auditevent;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.auditing.BaseUserAuditHistoryEventHelpers;
import com.elverel.auditing.IAuditHistoryEventBuilder;
import com.elverel.auditing.IUserAuditHistoryEventBuilder;
import com.elverel.auditing.IUserAuditHistoryEventHelpers;
import com.elverel.auditing.events.BaseContentMovedAuditEventDataBuilder;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IUserAuditHistoryService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds and records audit events for container changes such as project lock state changes and
 * moves. Recording happens only while the permissions audit history flag is on.
 */
@Component
public class ContainerChangeAuditEventHelpers extends BaseUserAuditHistoryEventHelpers implements IUserAuditHistoryEventHelpers {
	private final IUserAuditHistoryService m_userAuditHistoryService;

	// Exceptions that are reported as-is in audit events; any other exception is replaced by an internal server error.
	public static final Set<Class<? extends Exception>> EXCEPTIONS_TO_HANDLE = Set.of(PermissionDeniedException.class, AlreadyExistsException.class,
		NotFoundException.class, IllegalArgumentException.class, InvalidParameterException.class);

	@Autowired
	public ContainerChangeAuditEventHelpers(IAppConfig app, IUserAuditHistoryService userAuditHistoryService,
		IFeatureFlagService featureFlagService) {
		super(app, featureFlagService);
		m_userAuditHistoryService = userAuditHistoryService;
	}

	/**
	 * Handles the exception and builds the audit event.
	 *
	 * @param auditEventBuilder The audit event builder
	 * @param ex The exception that occurred
	 */
	public void handleException(IAuditHistoryEventBuilder auditEventBuilder, Exception ex) {
		// Only the exception types listed in EXCEPTIONS_TO_HANDLE reach the event as they are.
		// Everything else is recorded as a new InternalServerErrorException, so the original type
		// and message are not written to the event.
		if (isReportableAuditException(ex)) {
			auditEventBuilder.withException(ex);
		} else {
			auditEventBuilder.withException(new InternalServerErrorException());
		}
	}

	/**
	 * Record a userAuditHistoryEvent through the UserAuditHistorySvc interface if the permissions audit history feature flag is on.
	 * Else this is a no-op.
	 *
	 * @param user The IAuthenticatedUser
	 * @param eventBuilder the userAuditHistoryEvent builder.
	 */
	public void record(IAuthenticatedUser user, IUserAuditHistoryEventBuilder eventBuilder) {
		// When the flag is off, the builder is dropped and nothing is recorded.
		if (isPermissionsAuditHistoryFlagOn()) {
			m_userAuditHistoryService.record(user, eventBuilder);
		}
	}

	/**
	 * Each call returns a new builder, so events under construction are never shared between
	 * callers.
	 */
	public ProjectLockStateChangeAuditEventDataBuilder getProjectChangeAuditEventDataBuilder(ProjectLockStateChangeAuditEventData.ProjectAuditEventType eventType) {
		return new ProjectLockStateChangeAuditEventDataBuilder(eventType);
	}

	public BaseContentMovedAuditEventDataBuilder getContainerMovedAuditEventDataBuilder() {
		return new BaseContentMovedAuditEventDataBuilder();
	}

	/**
	 * Validate if the exception that occurs should be added to audit event.
	 *
	 * @param ex Exception that occurred that has to be validated.
	 * @return true if the exception should be added to the audit event as is, else false
	 */
	private boolean isReportableAuditException(Exception ex) {
		// isInstance also matches subclasses of the listed types. The iteration order of Set.of
		// does not matter, because any match returns true.
		for (Class<? extends Exception> clazz : EXCEPTIONS_TO_HANDLE) {
			if (clazz.isInstance(ex)) {
				return true;
			}
		}
		return false;
	}
}
