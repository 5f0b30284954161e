/*
 * Base for helpers that record ownership-change audit events. Subclasses supply the event data
 * builder and decide which exceptions are reported as they are. Events reach the user audit
 * history service only while the permissions audit history flag is on.
 */
package com.elverel.domain.content.auditing;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.auditing.BaseUserAuditHistoryEventHelpers;
import com.elverel.auditing.IAuditHistoryEventBuilder;
import com.elverel.auditing.IUserAuditHistoryEventBuilder;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IUserAuditHistoryService;

import org.springframework.stereotype.Component;

/**
 * Responsible for creating and recording audit events for object ownership changes
 */
@Component
public abstract class BaseOwnerChangeAuditEventHelpers extends BaseUserAuditHistoryEventHelpers
{
  private final IUserAuditHistoryService m_userAuditHistoryService;
  private final IAppConfig               m_app;

  public BaseOwnerChangeAuditEventHelpers(IAppConfig app,
                                            IUserAuditHistoryService userActivityService,
                                            IFeatureFlagService featureFlagService)
  {
    super(app,featureFlagService);
    m_userAuditHistoryService = userActivityService;
    m_app = app;
  }

  abstract public BaseOwnerChangeAuditEventDataBuilder getOwnerChangeEventDataBuilder();
  abstract public boolean isReportableAuditException(Exception e);

  public void record( IAuthenticatedUser user, IUserAuditHistoryEventBuilder eventBuilder ) 
  { 
    // With the flag off, the event is dropped without calling the service and without raising an
    // error.
    if( isPermissionsAuditHistoryFlagOn() )
      m_userAuditHistoryService.record( user, eventBuilder );
  }

  public void handleException( IAuditHistoryEventBuilder auditEventBuilder, Exception e )
  {
    if( isReportableAuditException(e) )
    {
      auditEventBuilder.withException(e);
    }
    else
    {
      // An exception the subclass does not report is replaced by a new
      // InternalServerErrorException, so the event keeps no detail of the original.
      auditEventBuilder.withException( new InternalServerErrorException() );
    }
  }
}
