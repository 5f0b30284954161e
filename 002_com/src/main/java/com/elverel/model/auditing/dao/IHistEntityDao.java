package com.elverel.model.auditing.dao;

import com.elverel.core.basedao.IBaseDao;

import java.io.Serializable;

/**
 * Base for the snapshot DAOs. T must be Serializable, and every Hist entity here implements it.
 */
public interface IHistEntityDao<T extends Serializable> extends IBaseDao<T> {

    /**
     * This method will set the local working memory that PostgreSQL is allowed to
     * use (in megabytes).
     *
     * @param workMemMB number of megabytes to allow in local work memory.
     */
    void setLocalWorkMemMB(int workMemMB);

    /**
     * Deletes orphaned records as found for existing dimension records.
     */
    int deleteOrphanRecords();
}
