/*
 * Declares HistUser data access: findOrCreate for one row, and two batch methods over collections
 * of user ids, one also scoped by a site id, one also taking HistUser ids to ignore.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistUser;

import java.util.Collection;
import java.util.List;

public interface IHistUserDao extends IHistEntityDao<HistUser> {

    public HistUser findOrCreate(HistUser histUser);
    
    public List<Integer> getHistUserIdsForUserIds(Collection<Integer> userIds, int siteId);
    
    public int createHistUsersThatDoNotExistForUsers(Collection<Integer> userIds, Collection<Integer> histUserIdsToIgnore);

}
