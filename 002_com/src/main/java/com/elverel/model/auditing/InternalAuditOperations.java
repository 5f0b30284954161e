/*
 * Turns user, site and group domain objects into history snapshot rows and persists historical
 * events that reference them. Each public method resolves its participants through the private
 * findOrCreate helpers, which build a snapshot entity, hand it to the matching DAO's findOrCreate
 * and keep the instance that comes back. A null participant or a service-process user resolves to
 * null, so the event is stored with that reference empty. Single-user events go through
 * createHistoricalEvent, while bulk group actions resolve all target user ids in batch and persist
 * one event per resolved history user id.
 */
package com.elverel.model.auditing;

import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.dao.IHistGroupDao;
import com.elverel.model.auditing.dao.IHistSiteDao;
import com.elverel.model.auditing.dao.IHistUserDao;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.model.auditing.entity.HistGroup;
import com.elverel.model.auditing.entity.HistSite;
import com.elverel.model.auditing.entity.HistUser;
import com.elverel.model.auditing.entity.HistoricalEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InternalAuditOperations {

    @Autowired
    private IHistoricalEventDao m_histEventDao;
    @Autowired
    private IHistUserDao m_histUserDao;
    @Autowired
    private IHistSiteDao m_histSiteDao;
    @Autowired
    private ISiteService m_siteService;
    @Autowired
    private IHistGroupDao m_histGroupDao;

    /**
     * Spring sets the autowired fields after this no-argument constructor runs, so none of them
     * can be used inside it.
     */
    public InternalAuditOperations() {
    }

    public void auditUserOperation(HistoricalEventType eventType, IUser actor, IUser user, String details) {
        HistoricalEvent event = createHistoricalEvent(eventType, actor, user, details);
        m_histEventDao.persist(event);
    }

    public void auditBulkGroupUserAction(HistoricalEventType eventType, IUser actor, IGroup group, Collection<Integer> userIds) {
        HistUser histActor = findOrCreateHistUser(actor);
        HistSite histSite = findOrCreateHistSiteFromUser(actor);
        // If the actor is null or a service-process user, this list comes back empty and no event
        // is persisted, although the group snapshot has already been resolved.
        List<Integer> histUserIds = findOrCreateHistUsersForUsers(actor, userIds);
        HistGroup histGroup = findOrCreateHistGroup(group);


        // Each target is a HistUser carrying only its id, which is enough to reference the
        // existing row. The actor's site serves as both actor and target site, details stay null
        // and the event is marked as not failed.
        for (int histUserId : histUserIds) {
            HistUser histTarget = new HistUser();
            histTarget.setId(histUserId);

            HistoricalEvent event = new HistoricalEvent();
            event.setHistoricalEventTypeId(eventType.id);
            event.setIsFailure(false);
            event.setHistActorUser(histActor);
            event.setHistActorSite(histSite);
            event.setHistTargetUser(histTarget);
            event.setHistTargetSite(histSite);
            event.setHistGroup(histGroup);
            event.setDetails(null);

            m_histEventDao.persist(event);
        }
    }

    /**
     * Builds the event without persisting it, leaving that to the caller. Actor and target are
     * resolved independently, so either one may end up null.
     */
    private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, IUser user, String details) {
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histTargetUser = findOrCreateHistUser(user);
        HistSite histTargetSite = findOrCreateHistSiteFromUser(user);

        HistoricalEvent event = new HistoricalEvent();
        event.setHistoricalEventTypeId(eventType.id);
        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistTargetUser(histTargetUser);
        event.setHistTargetSite(histTargetSite);
        event.setDetails(details);

        return event;
    }

    private HistUser findOrCreateHistUser(IUser user) {
        // Service-process users get no snapshot and appear on the event as a null reference.
        if (user == null || user.isServiceProcessUser()) {
            return null;
        }
        HistUser histUser = new HistUser();
        histUser.setName(user.getSystemUser().getName());
        histUser.setUserId(user.getId());
        histUser.setDomainName(user.getSystemUser().getDomain().getName());
        histUser.setEmail(user.getEmail());
        histUser.setSystemUserId(user.getSystemUser().getSystemUserId());
        histUser.setSystemAdminLevel(user.getSystemUser().getAdminLevel());
        histUser.setSiteRoleId(user.getSiteRole().getId());
        // The DAO result replaces the built object, so the event references whatever instance the
        // DAO returns rather than the unsaved one.
        histUser = m_histUserDao.findOrCreate(histUser);
        return histUser;
    }

    private HistSite findOrCreateHistSiteFromUser(IUser user) {
        if (user == null || user.isServiceProcessUser()) {
            return null;
        }
        // The site is looked up from the user, and a null site yields a null HistSite.
        ISite site = m_siteService.getSite(user);
        return findOrCreateHistSite(site);
    }

    private HistSite findOrCreateHistSite(ISite site) {
        if (site == null) {
            return null;
        }
        HistSite histSite = new HistSite();
        histSite.setName(site.getName());
        histSite.setSiteId(site.getId());
        histSite.setUrlNamespace(site.getUrlNamespace());
        histSite = m_histSiteDao.findOrCreate(histSite);
        return histSite;
    }

    private List<Integer> findOrCreateHistUsersForUsers(IUser user, Collection<Integer> userIds) {
        if (user == null || user.isServiceProcessUser()) {
            return Collections.emptyList();
        }

        // Go find History Users for the Provided List of User Ids.
        List<Integer> existingHistUserIds = m_histUserDao.getHistUserIdsForUserIds(userIds, userIds.size());

        // Create history users for those that don't have one yet.
        int numCreatedHistUsers = m_histUserDao.createHistUsersThatDoNotExistForUsers(userIds, existingHistUserIds);
        // Fetch the ids of the newly created history users and add them to the result.
        List<Integer> newHistUserIds = m_histUserDao.getHistUserIdsForUserIds(userIds, numCreatedHistUsers);
        // The returned list holds the ids found before creation, followed by the ids fetched after
        // creation.
        existingHistUserIds.addAll(newHistUserIds);

        return existingHistUserIds;
    }

    private HistGroup findOrCreateHistGroup(IGroup group) {
        if (group == null) {
            return null;
        }
        // The group snapshot records the id, the domain name and the name. A null group leaves the
        // event's group empty.
        HistGroup histgroup = new HistGroup();
        histgroup.setGroupId(group.getId());
        histgroup.setDomainName(group.getDomain().getName());
        histgroup.setName(group.getName());
        histgroup = m_histGroupDao.findOrCreate(histgroup);
        return histgroup;
    }
}
