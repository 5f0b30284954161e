/*
 * DAO contract for StartupInfo rows, adding a lookup of a single row by module name.
 */
package com.elverel.domain.admin.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.admin.entity.StartupInfo;

public interface IStartupInfoDao extends IBaseDao<StartupInfo> {
    StartupInfo findByModule(String module);
}
