package com.elverel.recommendations.remote.interfaces.content;

import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.io.File;
import java.util.List;

/**
 *  The service contract for getting Datasource resources.
 */
public interface IRemoteDatasourceService {

    /**
     * Gets a datasource resource for user.
     * @param remoteUser the remote user
     * @param id the id of the datasource
     * @return a datasource resource
     */
    IRemoteDatasource getDatasource(IRemoteAuthenticatedUser remoteUser, int id);

    /**
     * Gets a list of datasources for a workbook accessible to the user.
     * @param remoteUser the remote user
     * @param workbookId the workbook id of the datasource
     * @return list of datasources
     */
    List<IRemoteDatasource> getDatasourcesForWorkbook(IRemoteAuthenticatedUser remoteUser, int workbookId);

    /**
     * Downloads datasource as a temp file on the current machine granted it can be downloaded by user
     * @param remoteUser the user who will download the datasource
     * @param luid the datasource luid used to find the datasource
     * @param fileName optional parameter to override the name of the downloaded datasource
     * @return the temp {@link File} handle on this machine with the contents of the datasource downloaded
     */
    public File getDatasourceFile(IRemoteAuthenticatedUser remoteUser, String luid, boolean includeDatasources, String fileName) throws Exception;

    /**
     * Get all datasources accessible by this user for a site.
     *
     * @param remoteUser the remote user
     * @param siteId id of the site to access
     * @param pageNumber the page number to fetch, 1-based
     * @param pageSize the maximum number of results to fetch in one page
     * @return list of all datasources for a site
     */
    public List<IRemoteDatasource> getDatasources(IRemoteAuthenticatedUser remoteUser, int siteId, int pageNumber, int pageSize);

    /**
     * Gets the datasource connections for a datasource specified by the given ID
     * @param remoteUser the remote user
     * @param datasourceId the ID of datasource
     * @return A list of data connections for a datasource
     */
    public List<IRemoteDataConnection> getDataConnectionsForDatasource(IRemoteAuthenticatedUser remoteUser, int datasourceId);
}
