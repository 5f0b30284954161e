package com.elverel.domain.content.projects.auditevent;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.domain.content.auditing.BaseOwnerChangeAuditEventHelpers;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.model.auditing.IUserAuditHistoryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Audit Event Helpers for Project Owner Change Audits.
 */
@Component
public class ProjectOwnerChangeAuditEventHelpers extends BaseOwnerChangeAuditEventHelpers {
	/**
	 * Every owner change builder from this class tags its events with this content type.
	 */
	public static final String CONTENT_TYPE = "PROJECT";

	@Autowired
	public ProjectOwnerChangeAuditEventHelpers(IAppConfig app, IUserAuditHistoryService userAuditHistoryService,
											   IFeatureFlagService featureFlagService) {
		super(app, userAuditHistoryService, featureFlagService);
	}

	/**
	 * Checks if an exception is reportable for project owner change audit event.
	 *
	 * @param ex The exception to be checked.
	 * @return True if the exception is reportable.
	 */
	public boolean isReportableAuditException(Exception ex) {
		// instanceof also matches subclasses. This list differs from
		// ContainerChangeAuditEventHelpers: it adds ForbiddenOperationException and leaves out
		// AlreadyExistsException and IllegalArgumentException.
		return ex instanceof PermissionDeniedException ||
			ex instanceof InvalidParameterException ||
			ex instanceof ForbiddenOperationException ||
			ex instanceof NotFoundException;
	}

	/**
	 * Class to build owner change for audit events for Projects.
	 *
	 * @return The owner change audit event data builder.
	 */
	public BaseOwnerChangeAuditEventDataBuilder getOwnerChangeEventDataBuilder() {
		// An anonymous subclass with an instance initializer sets m_contentType after the base
		// constructor runs. Each call creates a new builder already tagged as a project.
		return new BaseOwnerChangeAuditEventDataBuilder() {
			{
				m_contentType = CONTENT_TYPE;
			}
		};
	}
}
