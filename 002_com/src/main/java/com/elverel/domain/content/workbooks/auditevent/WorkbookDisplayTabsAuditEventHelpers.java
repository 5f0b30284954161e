/*
 * Records workbook display-tabs audit events through the audit history service, but only while the
 * inherited permissions audit history flag check returns true. It also attaches exceptions to an
 * audit event builder: an exception of one of the listed types is attached unchanged, and any
 * other is replaced by a generic InternalServerErrorException. The app config and feature flag
 * service go to the base class; only the audit service is kept here.
 */
package com.elverel.domain.content.workbooks.auditevent;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.auditing.BaseUserAuditHistoryEventHelpers;
import com.elverel.auditing.IAuditHistoryEventBuilder;
import com.elverel.auditing.IUserAuditHistoryEventBuilder;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ToggleDisplayTabsForbiddenException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IUserAuditHistoryService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkbookDisplayTabsAuditEventHelpers extends BaseUserAuditHistoryEventHelpers {
    private final IUserAuditHistoryService m_userAuditHistoryService;
    /**
     * Matching uses isInstance, so subclasses of these types also count as reportable.
     */
    public static final Set<Class<? extends Exception>> EXCEPTIONS_TO_HANDLE = Set.of(
            PermissionDeniedException.class,
            NotFoundException.class,
            IllegalArgumentException.class,
            InvalidParameterException.class,
            ToggleDisplayTabsForbiddenException.class);

    @Autowired
    public WorkbookDisplayTabsAuditEventHelpers(IAppConfig app,
                                                IUserAuditHistoryService userAuditHistoryService,
                                                IFeatureFlagService featureFlagService) {
        super(app, featureFlagService);
        this.m_userAuditHistoryService = userAuditHistoryService;
    }

    public void record(final IAuthenticatedUser user, final IUserAuditHistoryEventBuilder eventBuilder) {
        // With the flag off, nothing is recorded and no error is raised.
        if (isPermissionsAuditHistoryFlagOn()) {
            m_userAuditHistoryService.record(user, eventBuilder);
        }
    }

    public void handleException(final IAuditHistoryEventBuilder auditEventBuilder, Exception ex) {
        if (isReportableAuditException(ex)) {
            auditEventBuilder.withException(ex);
        } else {
            // A new InternalServerErrorException stands in for the original, so the original
            // exception's type and message are not attached to the event.
            auditEventBuilder.withException(new InternalServerErrorException());
        }
    }

    /**
     * Set order does not matter because any match returns true at once; for example, a
     * NumberFormatException matches IllegalArgumentException and is reported as is, while a
     * NullPointerException matches none and returns false.
     */
    private boolean isReportableAuditException(Exception ex) {
        for (Class<? extends Exception> clazz : EXCEPTIONS_TO_HANDLE) {
            if (clazz.isInstance(ex)) {
                return true;
            }
        }
        return false;
    }
}
