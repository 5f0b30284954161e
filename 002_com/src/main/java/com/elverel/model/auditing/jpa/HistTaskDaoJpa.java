/*
 * Data access for HistTask rows. findOrCreate builds four name/value pairs (taskId, type, priority
 * and state) for findMatchByFields. It returns a match if one comes back and merges the incoming
 * task otherwise. deleteOrphanRecords delegates with "histTask".
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistTaskDao;
import com.elverel.model.auditing.entity.HistTask;

import org.springframework.stereotype.Repository;

/**
 * @see {@link IHistTaskDao}
 */

@Repository
public class HistTaskDaoJpa extends HistEntityDaoJpa<HistTask> implements IHistTaskDao {
    public HistTaskDaoJpa() {
        super(HistTask.class);
    }

    @Override
    public HistTask findOrCreate(HistTask histTask) {
        if (histTask == null) {
            return null;
        }

        // Only these four properties are given to the lookup; any other task fields play no part
        // in finding a match.
        Object[][] fieldInfoArray = {
                {"taskId", histTask.getTaskId()},
                {"type", histTask.getType()},
                {"priority", histTask.getPriority()},
                {"state", histTask.getState()}};

        HistTask h = findMatchByFields(fieldInfoArray);
        if (h != null) {
            return h;
        }

        return merge(histTask);
    }

    @Override
    public int deleteOrphanRecords() {
        return deleteOrphanRecords("histTask");
    }
}
