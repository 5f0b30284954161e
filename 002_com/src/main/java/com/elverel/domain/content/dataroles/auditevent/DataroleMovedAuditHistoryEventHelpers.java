/*
 * Covers the parts of auditing a data role move: a fresh moved-event data builder, exception
 * handling and recording. handleException attaches the exception unchanged only when it is, or
 * extends, one of the five listed types, and otherwise attaches a generic
 * InternalServerErrorException. record forwards the finished event to the user audit history
 * service only while the inherited permissions audit history flag check passes.
 */
package com.elverel.domain.content.dataroles.auditevent;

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
public class DataroleMovedAuditHistoryEventHelpers extends BaseUserAuditHistoryEventHelpers implements IUserAuditHistoryEventHelpers {
    private final IUserAuditHistoryService m_userAuditHistoryService;
    /**
     * Matching uses isInstance, so subclasses count too: NumberFormatException extends
     * IllegalArgumentException and is attached as itself.
     */
    public static final Set<Class<? extends Exception>> EXCEPTIONS_TO_HANDLE = Set.of(
        PermissionDeniedException.class,
        AlreadyExistsException.class,
        NotFoundException.class,
        IllegalArgumentException.class,
        InvalidParameterException.class
    );

    @Autowired
    public DataroleMovedAuditHistoryEventHelpers(IAppConfig app, IUserAuditHistoryService userAuditHistoryService, IFeatureFlagService featureFlagService) {
        super(app, featureFlagService);
        m_userAuditHistoryService = userAuditHistoryService;
    }

    @Override
    public void handleException(IAuditHistoryEventBuilder auditEventBuilder, Exception ex) {
        if (isReportableAuditException(ex)) {
            auditEventBuilder.withException(ex);
        } else {
            // Any other exception, runtime errors included, is recorded only as a generic internal
            // server error, so its type and message do not reach the event through this path.
            auditEventBuilder.withException(new InternalServerErrorException());
        }
    }

    @Override
    public void record(IAuthenticatedUser user, IUserAuditHistoryEventBuilder eventBuilder) {
        // When the flag check fails, the event is dropped without any error.
        if (isPermissionsAuditHistoryFlagOn()) {
            m_userAuditHistoryService.record(user, eventBuilder);
        }
    }

    public BaseContentMovedAuditEventDataBuilder getDataroleMovedAuditEventDataBuilder() {
        // Returns a new builder on each call, so separate events never share builder state.
        return new BaseContentMovedAuditEventDataBuilder();
    }

    private boolean isReportableAuditException(Exception ex) {
        for (Class<? extends Exception> clazz : EXCEPTIONS_TO_HANDLE) {
            if (clazz.isInstance(ex)) {
                return true;
            }
        }

        return false;
    }
}
