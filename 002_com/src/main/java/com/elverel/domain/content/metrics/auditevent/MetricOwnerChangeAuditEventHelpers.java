/*
 * Metric-specific owner-change audit helper, injected by Spring. It extends
 * BaseOwnerChangeAuditEventHelpers and passes its constructor dependencies straight through. It
 * supplies the rule for which exceptions are reportable and a data builder tagged with the metric
 * content type.
 */
package com.elverel.domain.content.metrics.auditevent;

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
public class MetricOwnerChangeAuditEventHelpers extends BaseOwnerChangeAuditEventHelpers {

    /**
     * Written into each data builder that getOwnerChangeEventDataBuilder returns.
     */
    public static final String CONTENT_TYPE = "METRIC";

    @Autowired
    public MetricOwnerChangeAuditEventHelpers(IAppConfig app, IUserAuditHistoryService userAuditHistoryService,
            IFeatureFlagService featureFlagService) {
        super(app, userAuditHistoryService, featureFlagService);
    }

    public boolean isReportableAuditException(Exception ex) {
        // instanceof also matches subclasses. This list differs from the moved-metric helper's
        // list: for example, it includes GuestCannotBeOwnerException but not
        // IllegalArgumentException.
        return ex instanceof PermissionDeniedException ||
                ex instanceof ContentNotFoundException ||
                ex instanceof FeatureNotEnabledException ||
                ex instanceof ChangeOwnerPermissionDeniedException || ex instanceof NotFoundException ||
                ex instanceof GuestCannotBeOwnerException;
    }

    public BaseOwnerChangeAuditEventDataBuilder getOwnerChangeEventDataBuilder() {
        // Double-brace initialization creates an anonymous subclass whose instance initializer
        // sets the inherited m_contentType after the superclass constructor has run; each call
        // returns a new instance.
        return new BaseOwnerChangeAuditEventDataBuilder() {{
            m_contentType = CONTENT_TYPE;
        }};
    }
}
