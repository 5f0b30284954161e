/*
 * JPA implementation of ISerialCollectionDao; BaseDaoJpa, given the SerialCollection class in the
 * constructor, supplies every operation.
 */
package com.elverel.model.workgroup.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.model.workgroup.SerialCollection;
import com.elverel.model.workgroup.dao.ISerialCollectionDao;

import org.springframework.stereotype.Repository;

@Repository
public class SerialCollectionDaoJpa extends BaseDaoJpa<SerialCollection> implements ISerialCollectionDao
{
    public SerialCollectionDaoJpa()
    {
        super(SerialCollection.class);
    }
}
