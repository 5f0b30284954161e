/*
 * Deduplicates data connection snapshots referenced by audit events, looked up on five fields, and
 * deletes snapshots that no HistoricalEvent links to through histDataConnection.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistDataConnectionDao;
import com.elverel.model.auditing.entity.HistDataConnection;

import org.springframework.stereotype.Repository;

@Repository
public class HistDataConnectionDaoJpa extends HistEntityDaoJpa<HistDataConnection> implements IHistDataConnectionDao
{

    public HistDataConnectionDaoJpa()
    {
        super(HistDataConnection.class);
    }

    @Override
    public HistDataConnection findOrCreate(HistDataConnection histDataConnection)
    {
        if (histDataConnection == null)
            return null;
        // The pairs cover dataConnection, server, name, dbname and tableName. When
        // findMatchByFields returns a row, that row replaces the argument; only a null result
        // leads to merge.
        Object[][] fieldInfoArray = {{ "dataConnection", histDataConnection.getDataConnection() },
                { "server", histDataConnection.getServer() }, { "name", histDataConnection.getName() },
                { "dbname", histDataConnection.getDbname() }, { "tableName", histDataConnection.getTableName() }};
        HistDataConnection h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histDataConnection);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // Returns how many unreferenced rows the base-class delete removed.
        return deleteOrphanRecords("histDataConnection");
    }
}
