/*
 * Data access for HistUser rows, which hold values copied from users, system_users and domains.
 * findOrCreate matches on ten properties through the inherited findMatchByFields and merges the
 * given entity only when no match is returned. Two native SQL methods work in bulk on user ids.
 * One reads back the newest hist_users ids whose copied values still equal the live rows; the
 * other inserts new hist_users rows from those same tables. Orphan cleanup uses the actor variant
 * with the two historical_events user columns.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistUserDao;
import com.elverel.model.auditing.entity.HistUser;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class HistUserDaoJpa extends HistEntityDaoJpa<HistUser> implements IHistUserDao {
    public HistUserDaoJpa() {
        super(HistUser.class);
    }

    @Override
    public HistUser findOrCreate(HistUser histUser) {
        if (histUser == null) {
            return null;
        }

        // The lookup includes publisherTristate and histLicensingRole, neither of which the bulk
        // insert below fills.
        Object[][] fieldInfoArray = {
                {"userId", histUser.getUserId()},
                {"name", histUser.getName()},
                {"domainName", histUser.getDomainName()},
                {"email", histUser.getEmail()},
                {"systemUserId", histUser.getSystemUserId()},
                {"systemAdminLevel", histUser.getSystemAdminLevel()},
                {"histLicensingRole", histUser.getHistLicensingRole()},
                {"siteAdminLevel", histUser.getSiteAdminLevel()},
                {"publisherTristate", histUser.getPublisherTristate()},
                {"siteRoleId", histUser.getSiteRoleId()}
        };

        HistUser h = findMatchByFields(fieldInfoArray);
        if (h != null) {
            return h;
        }

        return merge(histUser);
    }

    @Override
    public List<Integer> getHistUserIdsForUserIds(Collection<Integer> userIds, int maxResults) {
        // A row is returned only when every copied column equals its live source and no licensing
        // role is set. Email counts as equal when both sides are NULL, since = never matches NULL
        // in SQL. Ids come newest first, at most maxResults of them. For example, matching rows 40
        // and 55 with maxResults 1 yield [55].
        return m_entityManager.createNativeQuery(
                "SELECT hu.id " +
                        "FROM hist_users hu " +
                        "JOIN users u ON u.id = hu.user_id " +
                        "JOIN system_users su ON su.id = u.system_user_id " +
                        "JOIN domains d ON d.id = su.domain_id " +
                        "WHERE hu.user_id = u.id " +
                        "AND hu.name = su.name " +
                        "AND hu.domain_name = d.name " +
                        "AND ((hu.email IS NULL AND su.email IS NULL) OR hu.email = su.email)" +
                        "AND hu.system_user_id = su.id " +
                        "AND hu.system_admin_level = su.admin_level " +
                        "AND hu.hist_licensing_role_id IS NULL " +
                        "AND hu.site_role_id = u.site_role_id " +
                        "AND hu.user_id IN (:userIds) " +
                        "ORDER BY hu.id DESC LIMIT :maxResults")
                .setParameter("userIds", userIds)
                .setParameter("maxResults", maxResults)
                .getResultList();
    }

    @Override
    public int createHistUsersThatDoNotExistForUsers(Collection<Integer> userIds, Collection<Integer> existingHistUsers) {
        // One row is inserted per listed user that joins to a system user and a domain; the return
        // value is executeUpdate's inserted-row count.
        String queryString =
                "INSERT INTO hist_users(user_id, name, domain_name, email, system_user_id, system_admin_level, site_role_id) " +
                        "SELECT u.id, su.name, d.name, su.email, su.id, su.admin_level, u.site_role_id " +
                        "FROM users u " +
                        "JOIN system_users su ON su.id = u.system_user_id " +
                        "JOIN domains d on d.id = su.domain_id " +
                        "WHERE u.id IN (:userIds) ";

        // The NOT IN clause and its parameter are added only when there are hist user ids to bind.
        // With null or empty existingHistUsers, no listed user is skipped.
        if (existingHistUsers != null && !existingHistUsers.isEmpty()) {
            // Skip users that already have one of the given hist users, so no duplicates are created
            queryString += "AND u.id NOT IN ";
            queryString += "(SELECT hu.user_id FROM hist_users hu WHERE hu.id IN (:existingHistUsers))";
            return m_entityManager.createNativeQuery(queryString)
                    .setParameter("userIds", userIds)
                    .setParameter("existingHistUsers", existingHistUsers)
                    .executeUpdate();
        }
        return m_entityManager.createNativeQuery(queryString).setParameter("userIds", userIds).executeUpdate();
    }

    @Override
    public int deleteOrphanRecords() {
        return deleteOrphanRecordsWithActor("hist_users", "hist_actor_user_id", "hist_target_user_id");
    }
}
