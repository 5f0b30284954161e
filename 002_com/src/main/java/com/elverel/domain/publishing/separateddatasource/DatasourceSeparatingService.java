/*
 * Moves a data source to separated files and then removes its legacy files.
 * updateDatasourceWithSeparatedFiles first runs the reduced-state fixer, then reads the data
 * source again, asks the file storing handler for a separated tdsx and TDS XML, and stores the
 * returned tds luid and separated data id. deleteLegacyUnseparatedFiles first clears and persists
 * the four legacy reference columns, then deletes the old data file and reduced file from their
 * stores. The separating step is meant to come before the deleting step, since it reads the legacy
 * ids.
 */
package com.elverel.domain.publishing.separateddatasource;

import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.publishing.DatasourceFileStoringHandler;
import com.elverel.sos.IRegistry;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DatasourceSeparatingService implements IDatasourceSeparatingService {

    private final IDatasourceDao m_datasourceDao;

    private final DatasourceFileStoringHandler m_datasourceFileStoringHandler;

    private final IRegistry m_registry;

    private final DatasourceReducedStateFixer m_datasourceReducedStateFixer;

    public DatasourceSeparatingService(
            IDatasourceDao datasourceDao,
            DatasourceFileStoringHandler datasourceFileStoringHandler,
            IRegistry registry,
            DatasourceReducedStateFixer datasourceReducedStateFixer) {
        m_datasourceDao = datasourceDao;
        m_datasourceFileStoringHandler = datasourceFileStoringHandler;
        m_registry = registry;
        m_datasourceReducedStateFixer = datasourceReducedStateFixer;
    }

    @Override
    public void updateDatasourceWithSeparatedFiles(int datasourceId) throws Exception {
        // The fixer must run before the implementation, because the implementation re-reads the
        // row and sees any resave the fixer made. The fixer also checks that the tds luid is still
        // null, so this call only works before separation has set it.
        m_datasourceReducedStateFixer.fix(datasourceId);
        updateDatasourceWithSeparatedFilesImpl(datasourceId);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void updateDatasourceWithSeparatedFilesImpl(int datasourceId) throws Exception {
        Datasource datasource = m_datasourceDao.findById(datasourceId);

        // The fixer can leave a data source reduced. When extracts are associated and it has
        // refreshable extracts or a hyper connection, only the data engine extracts flag is set,
        // so either id stays set and this is true.
        boolean isReducedDatasource =
                datasource.getRepositoryExtractDataId() != null || datasource.getReducedDataId() != null;
        SeparatedDatasourcePublishingParams separatedParams = m_datasourceFileStoringHandler.createSeparatedTdsxAndTdsXmlFile(
                datasource,
                isReducedDatasource);
        datasource.setTdsLuid(separatedParams.getTdsLuid());
        datasource.setSeparatedDataId(separatedParams.getSeparatedDataId());

        // Both separated values are set on the entity before this single persist.
        m_datasourceDao.persist(datasource);
    }

    @Override
    public void deleteLegacyUnseparatedFiles(int datasourceId) throws Exception {
        // The old ids come from the returned object, because the row no longer holds them once
        // this call returns.
        LegacyDatasourceSosFileReferences sosReferences = removeLegacyDatasourceFileReferences(datasourceId);

        // Either id may be null. A data source without a reduced copy deletes only one file. The
        // repository ids are cleared but no file is deleted for them here.
        if (sosReferences.getDataId() != null) {
            m_registry.getAccess("datasource").delete(sosReferences.getDataId());
        }

        if (sosReferences.getReducedDataId() != null) {
            m_registry.getAccess("datasource_reduced").delete(sosReferences.getReducedDataId());
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private LegacyDatasourceSosFileReferences removeLegacyDatasourceFileReferences(int datasourceId){
        Datasource datasource = m_datasourceDao.findById(datasourceId);
        LegacyDatasourceSosFileReferences previousSosReferences = new LegacyDatasourceSosFileReferences(datasource.getDataId(), datasource.getReducedDataId());

        // Flush the SOS file references in the database before removing the files to ensure that
        // no reference is pointing to a removed file if an error occurs in the method.
        datasource.setDataId(null);
        datasource.setReducedDataId(null);
        datasource.setRepositoryDataId(null);
        datasource.setRepositoryExtractDataId(null);
        m_datasourceDao.persist(datasource);

        return previousSosReferences;
    }

    /**
     * Holds the two ids read before they were cleared, so the files can still be found and deleted
     * afterwards.
     */
    private static class LegacyDatasourceSosFileReferences{
        private final String m_dataId;

        private final String m_reducedDataId;

        public LegacyDatasourceSosFileReferences(String dataId, String reducedDataId) {
            m_dataId = dataId;
            m_reducedDataId = reducedDataId;
        }

        public String getDataId() {
            return m_dataId;
        }

        public String getReducedDataId() {
            return m_reducedDataId;
        }
    }
}
