/*
 * Spring component that supports audit events for moved metrics. It decides how an exception is
 * attached to an event builder, records user audit events only while the permissions audit-history
 * flag is on, and hands out new moved-event data builders. The flag check comes from
 * BaseUserAuditHistoryEventHelpers, which receives the app config and feature flag service.
 */
package com.elverel.domain.content.metrics.auditevent;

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

@Component
public class MetricMovedAuditHistoryEventHelpers extends BaseUserAuditHistoryEventHelpers implements IUserAuditHistoryEventHelpers {

    private final IUserAuditHistoryService m_userAuditHistoryService;

    /**
     * Matched with isInstance, so subclasses of these types are reportable too; Set.of makes the
     * set unmodifiable.
     */
    public static final Set<Class<? extends Exception>> EXCEPTIONS_TO_HANDLE = Set.of(
            PermissionDeniedException.class,
            AlreadyExistsException.class,
            NotFoundException.class,
            IllegalArgumentException.class,
            InvalidParameterException.class);

    @Autowired
    public MetricMovedAuditHistoryEventHelpers(IAppConfig app, IUserAuditHistoryService userAuditHistoryService,
            IFeatureFlagService featureFlagService) {
        super(app, featureFlagService);
        m_userAuditHistoryService = userAuditHistoryService;
    }

    /**
     * Any other exception is replaced by a fresh InternalServerErrorException, so none of its
     * details reach the event, e.g. a NullPointerException is recorded as
     * InternalServerErrorException while a NotFoundException is recorded as is.
     */
    public void handleException(IAuditHistoryEventBuilder auditEventBuilder, Exception ex) {
        if (isReportableAuditException(ex)) {
            auditEventBuilder.withException(ex);
        } else {
            auditEventBuilder.withException(new InternalServerErrorException());
        }
    }

    public void record(IAuthenticatedUser user, IUserAuditHistoryEventBuilder eventBuilder) {
        // When the flag is off, the event is dropped silently with no error to the caller.
        if (isPermissionsAuditHistoryFlagOn()) {
            m_userAuditHistoryService.record(user, eventBuilder);
        }
    }

    /**
     * A new builder per call, so events never share data-builder state.
     */
    public BaseContentMovedAuditEventDataBuilder getMetricMovedAuditEventDataBuilder() {
        return new BaseContentMovedAuditEventDataBuilder();
    }

    private boolean isReportableAuditException(Exception ex) {
        // The order of the scan does not matter, since the first match returns true.
        for (Class<? extends Exception> clazz : EXCEPTIONS_TO_HANDLE) {
            if (clazz.isInstance(ex)) {
                return true;
            }
        }
        return false;
    }
}
