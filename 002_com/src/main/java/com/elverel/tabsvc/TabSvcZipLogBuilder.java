/*
 * Adds the tabsvc resurrection data file to the configuration inputs that the base ziplog builder
 * gathers. The file name joins the prefix, an underscore, the cluster id from the environment
 * manifest and ".json". For example, cluster id c1 gives tabsvc-service-resurrection-data_c1.json
 * in the data directory.
 */
package com.elverel.tabsvc;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.webapp.asyncjobs.AugmentedZiplogsJobParam;
import com.elverel.tabadmin.ziplogs.ServiceInstanceZipLogBuilder;

import java.nio.file.Path;
import java.util.Collection;

/**
 * Responsible for building the zip archive for TabSvc logs, dumps and other diagnostic data
 */
public class TabSvcZipLogBuilder extends ServiceInstanceZipLogBuilder
{
    public static final String TABSVC_RESURRECTION_DATA_FILE_NAME_PREFIX = "tabsvc-service-resurrection-data";
    public static final String TABSVC_RESURRECTION_DATA_FILE_NAME_SUFFIX = "json";

    public TabSvcZipLogBuilder( ServiceEnvironment serviceEnvironment ) {
        super( serviceEnvironment );
    }

    public TabSvcZipLogBuilder( ServiceEnvironment serviceEnvironment, Path dataLogDir ) {
        super( serviceEnvironment );
    }

    @Override
    protected Collection<ZipTarget> gatherZiplogConfigFileInputs( AugmentedZiplogsJobParam params ) {
        // The base inputs are kept; the extra target is appended to that same collection, which is
        // returned.
        Collection<ZipTarget> rval = super.gatherZiplogConfigFileInputs( params );
        Path dataPath = m_serviceEnvironment.getDataDir();
        // Add the file that the TabSvc will use for resurrection.
        Path serviceStateFilePath =  dataPath.resolve( TABSVC_RESURRECTION_DATA_FILE_NAME_PREFIX + "_" + m_serviceEnvironment.getEnvironmentManifest().getClusterId() + "." +
                                                       TABSVC_RESURRECTION_DATA_FILE_NAME_SUFFIX );
        rval.add( new ZipTarget( serviceStateFilePath, dataPath ) );
        return rval;


   }
}
