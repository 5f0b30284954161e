/*
 * Supplies the flow-specific parts of owner-change auditing on top of
 * BaseOwnerChangeAuditEventHelpers. It decides which exceptions count as reportable audit outcomes
 * and provides a data builder that tags events with the content type "FLOW". Construction only
 * forwards the config, audit history and feature flag services to the base class.
 */
package com.elverel.domain.content.flows.auditevent;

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
public class FlowOwnerChangeAuditEventHelpers extends BaseOwnerChangeAuditEventHelpers {
    public static final String CONTENT_TYPE = "FLOW";

    @Autowired
    public FlowOwnerChangeAuditEventHelpers(IAppConfig app,
                                            IUserAuditHistoryService userAuditHistoryService,
                                            IFeatureFlagService featureFlagService) {
        super(app, userAuditHistoryService, featureFlagService);
    }

    /**
     * Uses instanceof, so subclasses of the listed exceptions also count; any other exception, or
     * null, yields false.
     */
    @Override
    public boolean isReportableAuditException(Exception ex) {
        return ex instanceof PermissionDeniedException
                || ex instanceof ContentNotFoundException
                || ex instanceof FeatureNotEnabledException
                || ex instanceof ChangeOwnerPermissionDeniedException
                || ex instanceof NotFoundException
                || ex instanceof GuestCannotBeOwnerException;
    }

    @Override
    public BaseOwnerChangeAuditEventDataBuilder getOwnerChangeEventDataBuilder() {
        // Each call returns a new anonymous builder whose instance initializer sets the inherited
        // m_contentType to "FLOW" before the caller gets it.
        return new BaseOwnerChangeAuditEventDataBuilder() {
            {
                m_contentType = CONTENT_TYPE;
            }
        };
    }
}
