/*
 * Specializes the shared owner-change auditing for data roles. It decides which exceptions count
 * as reportable and supplies an event data builder stamped with the content type DATAROLE.
 * Recording and the handling of exceptions are inherited from BaseOwnerChangeAuditEventHelpers.
 */
package com.elverel.domain.content.dataroles.auditevent;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.auditing.BaseOwnerChangeAuditEventHelpers;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.model.auditing.IUserAuditHistoryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataroleOwnerChangeAuditEventHelpers extends BaseOwnerChangeAuditEventHelpers {
    public static final String CONTENT_TYPE = "DATAROLE";

    @Autowired
    public DataroleOwnerChangeAuditEventHelpers(IAppConfig app, IUserAuditHistoryService userAuditHistoryService, IFeatureFlagService featureFlagService) {
        super(app, userAuditHistoryService, featureFlagService);
    }

    @Override
    public boolean isReportableAuditException(Exception ex) {
        // instanceof also accepts subclasses of each of the six listed types; any other exception,
        // and null, yields false.
        return
            ex instanceof PermissionDeniedException ||
                ex instanceof ContentNotFoundException ||
                ex instanceof FeatureNotEnabledException ||
                ex instanceof ChangeOwnerPermissionDeniedException ||
                ex instanceof NotFoundException ||
                ex instanceof GuestCannotBeOwnerException;
    }

    @Override
    public BaseOwnerChangeAuditEventDataBuilder getOwnerChangeEventDataBuilder() {
        // Double-brace initialization: an anonymous subclass whose instance initializer sets the
        // inherited m_contentType. Each call therefore returns a new object, and its class is not
        // BaseOwnerChangeAuditEventDataBuilder itself.
        return new BaseOwnerChangeAuditEventDataBuilder() {{ m_contentType = CONTENT_TYPE; }};
    }
}
