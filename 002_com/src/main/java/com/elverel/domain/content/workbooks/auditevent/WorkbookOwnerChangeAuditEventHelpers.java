/*
 * Adapts the base owner-change audit helpers to workbooks: it decides which exceptions count as
 * reportable and supplies a data builder whose events carry the content type WORKBOOK. All
 * constructor dependencies are handed to the base class.
 */
package com.elverel.domain.content.workbooks.auditevent;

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
public class WorkbookOwnerChangeAuditEventHelpers extends BaseOwnerChangeAuditEventHelpers {
    @Autowired
    public WorkbookOwnerChangeAuditEventHelpers(IAppConfig app,
                                                IUserAuditHistoryService userAuditHistoryService,
                                                IFeatureFlagService featureFlagService) {
        super(app, userAuditHistoryService, featureFlagService);
    }

    @Override
    public boolean isReportableAuditException(Exception ex) {
        // Uses instanceof, so subclasses of each listed type also count; any other exception, and
        // null, gives false.
        return ex instanceof PermissionDeniedException || ex instanceof ContentNotFoundException
                || ex instanceof FeatureNotEnabledException
                || ex instanceof ChangeOwnerPermissionDeniedException
                || ex instanceof NotFoundException
                || ex instanceof GuestCannotBeOwnerException;
    }

    public static final String CONTENT_TYPE = "WORKBOOK";

    @Override
    public BaseOwnerChangeAuditEventDataBuilder getOwnerChangeEventDataBuilder() {
        // An anonymous subclass with an instance initializer sets the inherited m_contentType
        // after the base constructor has run, and each call returns a new builder.
        return new BaseOwnerChangeAuditEventDataBuilder(){
           {
               m_contentType = CONTENT_TYPE;
            };
        };
    }
}
