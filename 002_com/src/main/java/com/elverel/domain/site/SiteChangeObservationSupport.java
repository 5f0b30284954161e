/*
 * Publishes site lifecycle events to the site-change observers Spring finds. Each event is
 * packaged as change metadata carrying a change type, the acting user, and the site views before
 * and after the change. Callers pick the notify method that matches the change, and the shared
 * base class delivers the metadata to the observers.
 */
package com.elverel.domain.site;

import com.elverel.domain.observers.AbstractObservationSupport;
import com.elverel.domain.site.service.observers.ISiteChangeMetadata;
import com.elverel.domain.site.service.observers.ISiteChangesObserver;
import com.elverel.domain.site.service.observers.SiteChangeMetadata;
import com.elverel.domain.site.service.observers.SiteChangeTypes;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements the observable pattern on behalf of Site changes.
 */
@Component
public class SiteChangeObservationSupport extends AbstractObservationSupport<ISiteChangeMetadata, ISiteChangesObserver> {

    @Autowired
    public SiteChangeObservationSupport(
            @Autowired(required = false) Collection<ISiteChangesObserver> observers) {
        super(observers);
    }

    public void notifySiteCreated(IAuthenticatedUser actor, ISite newSite) {
        ISiteChangeMetadata metadata = new SiteChangeMetadata(
                SiteChangeTypes.CREATE, actor, null, newSite );
        notifyObservers(metadata);
    }

    public void notifySiteDeleted(IAuthenticatedUser actor, ISite oldSite) {
        ISiteChangeMetadata metadata = new SiteChangeMetadata(
                SiteChangeTypes.DELETE, actor, oldSite, null);
        notifyObservers(metadata);
    }

    public void notifySiteUpdated(IAuthenticatedUser actor, ISite oldSite, ISite newSite) {
        ISiteChangeMetadata metadata = new SiteChangeMetadata(
                SiteChangeTypes.UPDATE, actor, oldSite, newSite);
        notifyObservers(metadata);
    }

    public void notifyDefaultSiteCreated(IAuthenticatedUser actor, ISite defaultSite) {
        ISiteChangeMetadata metadata = new SiteChangeMetadata(
                SiteChangeTypes.CREATE_DEFAULT_SITE, actor, null, defaultSite);
        notifyObservers(metadata);
    }
}
