/*
 * Reuses or creates the comment snapshot a historical event refers to, looked up by commentId and
 * the full commentString, and removes comment snapshots that no HistoricalEvent references any
 * more.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistCommentDao;
import com.elverel.model.auditing.entity.HistComment;

import org.springframework.stereotype.Repository;

@Repository
public class HistCommentDaoJpa extends HistEntityDaoJpa<HistComment> implements IHistCommentDao
{
    public HistCommentDaoJpa()
    {
        super(HistComment.class);
    }

    @Override
    public HistComment findOrCreate(HistComment histComment)
    {
        // A null comment is returned as null before any lookup.
        if (histComment == null)
            return null;
        Object[][] fieldInfoArray = {//
                { "commentId", histComment.getCommentId() }, //
                { "commentString", histComment.getCommentString() }, //
        };
        HistComment h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }

        return merge(histComment);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // Removes HistComment rows whose id appears in no HistoricalEvent.histComment, and returns
        // the count.
        return deleteOrphanRecords("histComment");
    }
}
