/*
 * Declares HistoricalEventType data access with only the inherited IBaseDao operations, not
 * IHistEntityDao's.
 */
package com.elverel.model.auditing.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.model.auditing.entity.HistoricalEventType;

public interface IHistoricalEventTypeDao extends IBaseDao<HistoricalEventType> {

}
