package com.elverel.domain.extractdata.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.extractdata.entity.CommandJobMapping;

/**
 * Mappings are looked up and removed by background job id, not by their own id.
 */
public interface ICommandJobMappingDao extends IBaseDao<CommandJobMapping> {
  /**
   * get command job mapping by background job id
   * @param backgroundJobId
   * @return
   */
  public CommandJobMapping getCommandJopMappingByBackgroundJobId(int backgroundJobId);

  /**
   * delete command job mapping by background job id
   * @param backgroundJobId
   */
  public void deleteByBackgroundJobId(int backgroundJobId);
}
