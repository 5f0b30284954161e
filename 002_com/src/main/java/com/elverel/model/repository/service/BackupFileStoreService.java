/*
 * Forces a TDFS resync for one host across every type in the registry. For each type name it binds
 * a TdfsRefresher over all of that type's providers and the registry's virtual folder manager. It
 * then adds up the error counts each refresher reports.
 */
package com.elverel.model.repository.service;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.BindingSpec;
import com.elverel.sos.IRegistry;
import com.elverel.sos.TdfsRefresher;
import com.elverel.tdfs.client.FileStoreService;
import com.elverel.tdfs.filestore.service.IBackupFileStoreService;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation for ServiceObjects to be able to restore from TDFS
 */
@Component
public class BackupFileStoreService implements IBackupFileStoreService
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(BackupFileStoreService.class);

    private final FileStoreService m_fileStoreService;
    private final IRegistry m_registry;

    /**
     * Creates a BackupFileStoreService with the given file store service and registry.
     */
    @Autowired
    public BackupFileStoreService(FileStoreService fileStoreService, IRegistry registry)
    {
        m_fileStoreService = fileStoreService;
        m_registry = registry;
    }

    @Override
    public int forceSync(String host) throws Exception
    {
        S_LOGGER.info("force syncing {}", host);

        int numberOfErrors = 0;

        // With no type configurations the loop does not run and 0 is returned.
        Set<String> typeNames = m_registry.getTypeConfigurations().keySet();
        for (String typeName : typeNames)
        {
            BindingSpec spec = new BindingSpec.Builder(typeName).wantAllProviders().build();
            // The lambda builds the refresher from the binding's own type and its full provider
            // list, which wantAllProviders requested in the spec.
            TdfsRefresher refresher = m_registry.bind(spec, binding -> new TdfsRefresher(binding.getType(), binding.getAllProviders(), m_registry.getVirtualFolderManager()));
            if (refresher == null)
            {
                // A failed bind aborts the whole sync, and the counts from types already refreshed
                // are not returned.
                throw new TableauRuntimeException("unable to bind TdfsRefresher for " + typeName,
                        new ServerStatusInfo(new TableauErrorCode(1681111772), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
            // Errors add up across types; for example, 2 from one type and 1 from another give 3.
            numberOfErrors += refresher.forceSync(host);
        }

        return numberOfErrors;
    }
}
