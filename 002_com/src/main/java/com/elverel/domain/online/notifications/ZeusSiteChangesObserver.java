/*
 * Forwards site create, update and delete events to an IChangedSiteNotification, as a Spring
 * component conditioned on the app configuration key saas.enabled. notify takes the site states
 * each action needs from the metadata and passes them with the actor. Other action types are only
 * logged at debug level.
 */
package com.elverel.domain.online.notifications;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.service.observers.ISiteChangeMetadata;
import com.elverel.domain.site.service.observers.ISiteChangesObserver;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "saas.enabled")
public class ZeusSiteChangesObserver implements ISiteChangesObserver
{
  private final Logger m_logger = LoggerFactory.getLogger(ZeusSiteChangesObserver.class);
  private final IChangedSiteNotification m_zeusNotifications;

  @Autowired
  public ZeusSiteChangesObserver(IChangedSiteNotification zeusNotifications)
  {
    m_zeusNotifications = zeusNotifications;
  }

  @Override
  public void notify(ISiteChangeMetadata metadata)
  {
    switch (metadata.getActionType())
    {
      case CREATE:
      {
        // A CREATE without a new site state fails here with NullPointerException before anything
        // is sent. UPDATE needs both states and DELETE needs the old one, under the same rule.
        ISite newSite = Objects.requireNonNull(metadata.getNewSiteState().orElse(null));
        m_zeusNotifications.siteCreated(metadata.getActor(), newSite);
        break;
      }
      case UPDATE:
      {
        ISite siteBefore = Objects.requireNonNull(metadata.getOldSiteState().orElse(null));
        ISite siteAfter = Objects.requireNonNull(metadata.getNewSiteState().orElse(null));
        m_zeusNotifications.siteUpdated(metadata.getActor(), siteBefore, siteAfter);
        break;
      }
      case DELETE:
      {
        ISite oldSite = Objects.requireNonNull(metadata.getOldSiteState().orElse(null));
        m_zeusNotifications.siteDeleted(metadata.getActor(), oldSite);
        break;
      }
      default:
        m_logger.debug("Ignoring notification because it was not a relevant action type: {}", metadata.getActionType());
    }
  }
}
