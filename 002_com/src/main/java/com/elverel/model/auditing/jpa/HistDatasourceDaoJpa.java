/*
 * Deduplicates datasource snapshots attached to historical events. The lookup uses nine fields,
 * including size, revision, remote query agent use and certification data. Datasource snapshots
 * that no event references are deleted.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistDatasourceDao;
import com.elverel.model.auditing.entity.HistDatasource;

import org.springframework.stereotype.Repository;

@Repository
public class HistDatasourceDaoJpa extends HistEntityDaoJpa<HistDatasource> implements IHistDatasourceDao
{
    public HistDatasourceDaoJpa()
    {
        super(HistDatasource.class);
    }

    @Override
    public HistDatasource findOrCreate(HistDatasource histDatasource)
    {
        if (histDatasource == null)
            return null;
        // The usingRemoteQueryAgent value is read through isUsingRemoteQueryAgent rather than a
        // get method; the other eight pairs use getters.
        Object[][] fieldInfoArray = {//
                { "datasourceId", histDatasource.getDatasourceId() }, //
                { "name", histDatasource.getName() }, //
                { "repositoryUrl", histDatasource.getRepositoryUrl() }, //
                { "size", histDatasource.getSize() },//
                { "revision", histDatasource.getRevision() }, //
                { "usingRemoteQueryAgent", histDatasource.isUsingRemoteQueryAgent() }, //
                { "remoteQueryAgentName", histDatasource.getRemoteQueryAgentName() },
                { "isCertified", histDatasource.getIsCertified() },
                { "certificationNote", histDatasource.getCertificationNote() }};

        // A non-null match is returned in place of the argument, and the argument is then not
        // merged.
        HistDatasource h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histDatasource);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // Deletes datasource rows that are absent from every HistoricalEvent.histDatasource.
        return deleteOrphanRecords("histDatasource");
    }
}
