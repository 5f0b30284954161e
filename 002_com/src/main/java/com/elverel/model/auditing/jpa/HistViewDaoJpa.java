/*
 * Data access for HistView rows. findOrCreate matches on viewId, name, repositoryUrl and revision
 * through findMatchByFields and returns a match when one comes back. Otherwise it merges the given
 * view; null input returns null. deleteOrphanRecords delegates with "histView".
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistViewDao;
import com.elverel.model.auditing.entity.HistView;

import org.springframework.stereotype.Repository;

/**
 * @see {@link IHistViewDao}
 */

@Repository
public class HistViewDaoJpa extends HistEntityDaoJpa<HistView> implements IHistViewDao {
    public HistViewDaoJpa() {
        super(HistView.class);
    }

    @Override
    public HistView findOrCreate(HistView histView) {
        // A null view returns null without querying.
        if (histView == null) {
            return null;
        }

        Object[][] fieldInfoArray = {
                {"viewId", histView.getViewId()},
                {"name", histView.getName()},
                {"repositoryUrl", histView.getRepositoryUrl()},
                {"revision", histView.getRevision()}
        };

        HistView h = findMatchByFields(fieldInfoArray);
        if (h != null) {
            return h;
        }

        return merge(histView);
    }

    @Override
    public int deleteOrphanRecords() {
        return deleteOrphanRecords("histView");
    }
}
