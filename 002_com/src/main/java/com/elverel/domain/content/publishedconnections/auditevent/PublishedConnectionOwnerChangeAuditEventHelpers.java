/*
 * Adapts the shared owner-change audit helper to published connections. It tags every event data
 * builder it hands out with the published-connection content type, and it decides which exceptions
 * raised during an owner change count as reportable for auditing.
 */
package com.elverel.domain.content.publishedconnections.auditevent;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.domain.content.auditing.BaseOwnerChangeAuditEventHelpers;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.model.auditing.IUserAuditHistoryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PublishedConnectionOwnerChangeAuditEventHelpers extends BaseOwnerChangeAuditEventHelpers {
    /**
     * Content type value copied into each builder returned by getOwnerChangeEventDataBuilder.
     */
    public static final String CONTENT_TYPE = "PUBLISHEDCONNECTION";

    @Autowired
    public PublishedConnectionOwnerChangeAuditEventHelpers(IAppConfig app, IUserAuditHistoryService userAuditHistoryService, IFeatureFlagService featureFlagService) {
        super(app, userAuditHistoryService, featureFlagService);
    }

    @Override
    public boolean isReportableAuditException(Exception ex) {
        // Matching uses instanceof, so subclasses of these five exception types also count as
        // reportable; any other exception, or a null argument, yields false.
        return ex instanceof PermissionDeniedException ||
               ex instanceof ForbiddenOperationException ||
               ex instanceof ChangeOwnerPermissionDeniedException ||
               ex instanceof NotFoundException ||
               ex instanceof GuestCannotBeOwnerException;
    }

    @Override
    public BaseOwnerChangeAuditEventDataBuilder getOwnerChangeEventDataBuilder() {
        // The double-brace form creates an anonymous subclass whose instance initializer sets the
        // inherited m_contentType, so each call returns a fresh builder already tagged with
        // CONTENT_TYPE.
        return new BaseOwnerChangeAuditEventDataBuilder() {{
            m_contentType = CONTENT_TYPE;
        }};
    }
}
