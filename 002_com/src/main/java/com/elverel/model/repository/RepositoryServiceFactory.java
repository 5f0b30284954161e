/*
 * Creates the repository service bean, named repositoryServiceImpl, from the type read by
 * RepositoryServiceSettings. DB and TDFS both yield a RepositoryServiceImpl that differs only in
 * its list of storage backends. BLOB yields a BlobStorageBasedRepositoryService over the shared
 * IBlobStorageService bean. Every branch passes the same IRepositoryDataDao, and Spring calls
 * shutdown on the returned service when the context closes.
 */
package com.elverel.model.repository;

import com.google.common.collect.ImmutableList;
import com.vallalor.core.config.IAppConfig;
import com.elverel.blobstorage.IBlobStorageService;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.model.repository.service.impl.BlobStorageBasedRepositoryService;
import com.elverel.model.repository.service.impl.BlobStorageBasedRepositoryServiceConfig;
import com.elverel.model.repository.service.impl.DbRepositoryStorage;
import com.elverel.model.repository.service.impl.RepositoryServiceImpl;
import com.elverel.model.repository.service.impl.TdfsRepositoryStorage;
import com.elverel.tdfs.client.FileStoreService;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Creates the singleton repository service.
 */
@Configuration
public class RepositoryServiceFactory
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(RepositoryServiceFactory.class);

    /**
     * Spring fills these four fields before calling the bean method below, which reads only those
     * its chosen branch needs.
     */
    @Autowired
    private IAppConfig m_app;

    @Autowired
    private IBlobStorageService m_blobStorageService;

    @Autowired
    private IRepositoryDataDao m_repositoryDataDao;

    @Autowired
    private FileStoreService m_tdfs;

    @Bean(name = "repositoryServiceImpl", destroyMethod = "shutdown")
    public IRepositoryService createRepositoryService()
    {
        // Settings are read on each call; with Spring's default singleton scope this happens once.
        RepositoryServiceSettings settings = new RepositoryServiceSettings(m_app);

        if (settings.getType() == RepositoryServiceType.DB)
        {
            S_LOGGER.info(String.format("Initializing RepositoryServiceImpl for repositoryServiceType: %s", settings.getType().key()));
            DbRepositoryStorage storage = new DbRepositoryStorage(m_repositoryDataDao);
            return new RepositoryServiceImpl(m_app, m_repositoryDataDao, Collections.singletonList(storage));
        }

        if (settings.getType() == RepositoryServiceType.TDFS)
        {
            S_LOGGER.info(String.format("Initializing RepositoryServiceImpl for repositoryServiceType: %s", settings.getType().key()));
            TdfsRepositoryStorage tdfsStorage = new TdfsRepositoryStorage(m_tdfs);
            DbRepositoryStorage dbStorage = new DbRepositoryStorage(m_repositoryDataDao);

            // TDFS storage is listed first and database storage second, and ImmutableList keeps
            // that order for RepositoryServiceImpl.
            return new RepositoryServiceImpl(m_app, m_repositoryDataDao, ImmutableList.of(tdfsStorage, dbStorage));
        }

        if (settings.getType() == RepositoryServiceType.BLOB)
        {
            S_LOGGER.info(String.format("Initializing BlobStorageBasedRepositoryService for repositoryServiceType: %s", settings.getType().key()));
            // Only this branch uses the blob storage bean, together with a config of its own built
            // from m_app.
            BlobStorageBasedRepositoryServiceConfig config = new BlobStorageBasedRepositoryServiceConfig(m_app);
            return new BlobStorageBasedRepositoryService(m_blobStorageService, config, m_repositoryDataDao);
        }

        // Reached for any type outside the three above, including a null type, which formats as
        // "null" in the message.
        throw new IllegalArgumentException(String.format("RepositoryServiceType: %s is not supported.", settings.getType()));
    }
}
