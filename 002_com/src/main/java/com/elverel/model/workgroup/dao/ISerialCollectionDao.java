/*
 * Data access for serial collections, using only what IBaseDao declares.
 */
package com.elverel.model.workgroup.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.model.workgroup.SerialCollection;

public interface ISerialCollectionDao extends IBaseDao<SerialCollection>
{
}
