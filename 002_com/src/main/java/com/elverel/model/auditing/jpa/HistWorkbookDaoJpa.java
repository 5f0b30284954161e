/*
 * Data access for HistWorkbook rows. findOrCreate passes workbookId, name, repositoryUrl, size and
 * revision to the inherited findMatchByFields and returns a non-null match. Only otherwise does it
 * merge the given workbook. deleteOrphanRecords delegates with "histWorkbook".
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistWorkbookDao;
import com.elverel.model.auditing.entity.HistWorkbook;

import org.springframework.stereotype.Repository;

/**
 * @see {@link IHistWorkbookDao}
 */

@Repository
public class HistWorkbookDaoJpa extends HistEntityDaoJpa<HistWorkbook> implements IHistWorkbookDao {
    public HistWorkbookDaoJpa() {
        super(HistWorkbook.class);
    }

    @Override
    public HistWorkbook findOrCreate(HistWorkbook histWorkbook) {
        // A null workbook returns null without querying.
        if (histWorkbook == null) {
            return null;
        }

        Object[][] fieldInfoArray = {
                {"workbookId", histWorkbook.getWorkbookId()},
                {"name", histWorkbook.getName()},
                {"repositoryUrl", histWorkbook.getRepositoryUrl()},
                {"size", histWorkbook.getSize()},
                {"revision", histWorkbook.getRevision()}
        };

        HistWorkbook h = findMatchByFields(fieldInfoArray);
        if (h != null) {
            return h;
        }

        return merge(histWorkbook);
    }

    @Override
    public int deleteOrphanRecords() {
        return deleteOrphanRecords("histWorkbook");
    }
}
