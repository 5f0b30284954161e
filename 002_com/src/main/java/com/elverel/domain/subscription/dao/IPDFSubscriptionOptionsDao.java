/*
 * Declares data access for PDFSubscriptionOptions records using only operations inherited from
 * IBaseDao.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.subscription.entity.PDFSubscriptionOptions;

public interface IPDFSubscriptionOptionsDao extends IBaseDao<PDFSubscriptionOptions>
{
}
