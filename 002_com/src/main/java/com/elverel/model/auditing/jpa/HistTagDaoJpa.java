/*
 * Data access for HistTag rows. findOrCreate looks up a row by tagId and name via
 * findMatchByFields and falls back to merge when none is returned. deleteOrphanRecords delegates
 * with "histTag".
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistTagDao;
import com.elverel.model.auditing.entity.HistTag;

import org.springframework.stereotype.Repository;

@Repository
public class HistTagDaoJpa extends HistEntityDaoJpa<HistTag> implements IHistTagDao {
    public HistTagDaoJpa() {
        super(HistTag.class);
    }

    @Override
    public HistTag findOrCreate(com.elverel.model.auditing.entity.HistTag histTag) {
        // Null input short-circuits to null.
        if (histTag == null) {
            return null;
        }
        Object[][] fieldInfoArray = {
                {"tagId", histTag.getTagId()},
                {"name", histTag.getName()}
        };
        HistTag h = findMatchByFields(fieldInfoArray);
        if (h != null) {
            return h;
        }
        return merge(histTag);
    }

    @Override
    public int deleteOrphanRecords() {
        return deleteOrphanRecords("histTag");
    }
}
