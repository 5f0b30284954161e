/*
 * Declares lookups and deletes for user default customized views, keyed by view and user, or by
 * repository URL, site and user. Deletion can go by view and user, by view, by user, or by a
 * customized view entity.
 */
package com.elverel.domain.content.customizedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.domain.content.customizedviews.entity.UserDefaultCustomizedView;

public interface IUserDefaultCustomizedViewDao extends IBaseDao<UserDefaultCustomizedView> {
    public UserDefaultCustomizedView findByViewAndUser(Integer viewId, Integer userId);
    public UserDefaultCustomizedView findByRepoUrlSiteAndUser(final String repositoryUrl, final Integer siteId, final Integer userId);
    void deleteByViewAndUser(int viewId, int userId);
    void deleteByView(Integer viewId);
    void deleteByUser(Integer userId);
    void deleteByCustomizedView(CustomizedViewEntity customizedViewToDelete);
}
