package com.elverel.recommendations.remote.interfaces.content;

import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * The service contract for getting Workbook resources.
 */
public interface IRemoteWorkbookService {

    /**
     * Gets a workbook resource for the user.
     *
     * @param remoteUser the remote user
     * @param id the id of the workbook
     * @return a workbook resource
     */
    IRemoteWorkbook getWorkbook(IRemoteAuthenticatedUser remoteUser, int id);

    /**
     * Downloads workbook as a temp file on the current machine granted it can be downloaded by user
     * @param remoteUser the user who will download the workbook
     * @param luid the workbook luid used to find the workbook
     * @param fileName optional parameter to override the name of the downloaded workbook
     * @return the temp {@link File} handle on this machine with the contents of the workbook downloaded
     */
    public File getWorkbookFile(IRemoteAuthenticatedUser remoteUser, String luid, boolean includeExtracts, boolean includeDatasources, String fileName) throws Exception;

    /**
     * Gets all workbooks accessible by this user for a site.
     *
     * @param remoteUser the remote user
     * @param siteId the id of the site
     * @param pageNumber the page number to fetch, 1-based
     * @param pageSize the maximum number of results to fetch in one page
     * @return list of all workbooks for a site
     */
    public List<IRemoteWorkbook> getWorkbooks(IRemoteAuthenticatedUser remoteUser, int siteId, int pageNumber, int pageSize);

    /**
     * Get all visualizations (sheets) that exist as a Tableau Server view
     * @param remoteUser the remote user
     * @param viewIds the list of candidate view ids to filter against
     * @return list of view ids that exist
     */
    public List<Integer> getExistingViewIds(IRemoteAuthenticatedUser remoteUser, Collection<Integer> viewIds);

    /**
     * Gets the number of workbooks that the given user has access to use that connect to the given published datasource
     *
     * @param user                  a remote user
     * @param publishedDatasourceId the ID of the published datasource
     * @return The number of workbooks that uses provided published datasource
     */
    default long getDatasourceConnectedWorkbooksCount(IRemoteAuthenticatedUser user, Integer publishedDatasourceId) {
        // This default always throws, so any implementation that receives count requests must
        // override it. Both this and getDatasourceConnectedWorkbookIds describe the same
        // user-accessible workbooks for one published datasource. Overriding only one leaves
        // callers with a count but no ids, or the reverse.
        throw new UnsupportedOperationException();
    }

    /**
     * Gets all the workbooks  IDs that the given user has access to use that connect to the given published datasource
     *
     * @param user a remote user
     * @param publishedDatasourceId the ID of the published datasource
     * @return A list of workbooks IDs that uses provided published datasource
     */
    default List<Integer> getDatasourceConnectedWorkbookIds(IRemoteAuthenticatedUser user, Integer publishedDatasourceId) {
        // An abstract method would force implementations to provide this at compile time; a
        // default does not. A missing override shows up only as UnsupportedOperationException when
        // called. The boxed publishedDatasourceId admits null, which this default never reads.
        throw new UnsupportedOperationException();
    }
}
