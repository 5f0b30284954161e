/*
 * Spring repository that implements the StartupInfo DAO on top of the generic JPA base, passing
 * the entity class to the base constructor.
 */
package com.elverel.domain.admin.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.admin.dao.IStartupInfoDao;
import com.elverel.domain.admin.entity.StartupInfo;

import org.springframework.stereotype.Repository;

@Repository
public class StartupInfoDaoJpa extends BaseDaoJpa<StartupInfo> implements IStartupInfoDao {

    public StartupInfoDaoJpa() {
        super(StartupInfo.class);
    }

    @Override
    public StartupInfo findByModule(String module) {
        // The JPQL binds module to the positional parameter ?1 and compares it with the module
        // property that is mapped from getModule.
        return queryForSingleResult("SELECT si from StartupInfo si WHERE si.module = ?1", module);
    }
}
