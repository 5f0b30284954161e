/*
 * Supplies the datasource-specific parts of owner-change auditing to the shared base helper. These
 * are which exceptions count as reportable audit failures, and an event-data builder already
 * tagged with the datasource content type. The constructor only passes its dependencies to the
 * base class.
 */
package com.elverel.domain.content.datasources.auditevent;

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
public class DatasourceOwnerChangeAuditEventHelpers extends BaseOwnerChangeAuditEventHelpers
{
    public static final String CONTENT_TYPE  = "DATASOURCE";

    @Autowired
    public DatasourceOwnerChangeAuditEventHelpers(IAppConfig app,
                                                  IUserAuditHistoryService userAuditHistoryService,
                                                  IFeatureFlagService featureFlagService)
    {
        super(app, userAuditHistoryService, featureFlagService);
    }

    @Override
    public boolean isReportableAuditException(final Exception ex)
    {
        // The checks use instanceof, so subclasses of these five types also match. Any other
        // exception returns false, and so does null, because instanceof is false for null.
        return (ex instanceof PermissionDeniedException ||
                ex instanceof ForbiddenOperationException ||
                ex instanceof ChangeOwnerPermissionDeniedException ||
                ex instanceof NotFoundException                             ||
                ex instanceof GuestCannotBeOwnerException);
    }

    @Override
    public BaseOwnerChangeAuditEventDataBuilder getOwnerChangeEventDataBuilder()
    {
        // Double-brace initialization creates an anonymous subclass whose initializer sets the
        // inherited m_contentType after the base constructor runs. Each call therefore returns a
        // new builder already set to "DATASOURCE".
        return new BaseOwnerChangeAuditEventDataBuilder() {{
            m_contentType   = CONTENT_TYPE;
        }};
    }
}
