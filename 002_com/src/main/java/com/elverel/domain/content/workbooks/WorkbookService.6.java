package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.editor.IFileEdit;
import com.elverel.domain.content.editor.ResourceFileProperties;
import com.elverel.domain.content.editor.ResourceFilePropertiesFactory;
import com.elverel.domain.content.editor.WorkbookFileEditor;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component(value = "VizPortalWorkbookService")
@SuppressFBWarnings(value="NP_NULL_ON_SOME_PATH", justification="TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor
{
    private final IWorkbookDao m_workbookDao;

    private final IWorkbookVersionService m_workbookVersionService;

    @Autowired
    private WorkbookFileStoringHandler m_workbookFileStoringHandler;

    @Autowired
    WorkbookFileEditor m_workbookFileEditor;

    @Autowired
    public ResourceFilePropertiesFactory m_filePropertiesFactory;

     /**
     * Combines a file containing a workbook resource and a file containing a workbook
     * version.  Extract references are updated if necessary.  After doing so,
     * if a combination is necessary (both files have extracts) then the extracts
     * are combined into the workbook file, and the combined file will be returned.
     *
     * @param resource The workbook associated with the files
     * @param versionFile The file which contains the version of the resource
     * @param headFile The file which contains the current resource
     *
     * @return The updated version file, combined with its extracts if it was necessary.
     */
    private File combineWithExtracts(IAuthenticatedUser user, com.elverel.domain.content.workbooks.entity.Workbook resource,
                                     IResourceVersion version, File versionFile, File headFile,
                                     Integer versionNumber) throws Exception
    {
        // Both files are parsed as the resource's own type, so their datasource lists can be
        // matched up for the reference updates.
        ResourceFileProperties versionFileProperties = m_filePropertiesFactory.newFileProperties(versionFile, resource.getResourceType());
        ResourceFileProperties headFileProperties = m_filePropertiesFactory.newFileProperties(headFile, resource.getResourceType());

        // The version file's datasource references are rewritten against the head file's
        // datasources, so the version points at the extracts the head currently uses.
        IFileEdit uriUpdate = m_workbookFileEditor.updateExtractReferences(versionFileProperties.getAllDatasources(), headFileProperties.getAllDatasources());

        // Workbooks stored pre-SOS won't have any root extract connections - only versions stored in SOS will.
        boolean workbookHasRootExtractConnections = version.getSosType() != null;

        if(workbookHasRootExtractConnections)
        {
            // Root extract references are rewritten only for SOS-stored versions. The edit is
            // merged into the first so that both are applied in one pass below.
            IFileEdit rootExtractUriUpdate = m_workbookFileEditor.updateRootExtractConnectionReferences(versionFileProperties.getAllDatasources(), headFileProperties.getAllDatasources());
            uriUpdate =  uriUpdate.merge(rootExtractUriUpdate);
        }

        // All reference edits are applied here, before any extract combining, so the combined file
        // is built from the updated references.
        File revisedWbFile = uriUpdate.apply(versionFile);

        boolean addingExtracts = headFileProperties.hasExtracts() || headFileProperties.hasRootExtractConnections();
        // Root extract connections in the version file count only when the version was stored in
        // SOS, so a pre-SOS version file never counts as having extracts through that path alone.
        boolean removingExtracts = versionFileProperties.hasExtracts() || (workbookHasRootExtractConnections && versionFileProperties.hasRootExtractConnections());

        // Combining happens only when both the head file and the version file carry extracts of
        // either kind. If either side has none, the file with updated references is returned as it
        // is.
        if(addingExtracts && removingExtracts)
        {
            return  combineFileWithExtract(user, revisedWbFile, resource, versionNumber);
        }
        else
        {
            return revisedWbFile;
        }
    }

    /**
     * Builds the complete resource file for the given version of the workbook from the
     * serialized workbook file.
     *
     * @param user
     * @param revisedWbFile
     * @param resource - The resource to have its extracts inspected
     * @param versionNumber - The version of that resource that is of interest.
     * @return
     * @throws Exception
     */
    public File combineFileWithExtract(IAuthenticatedUser user, File revisedWbFile, com.elverel.domain.content.workbooks.entity.Workbook resource, Integer versionNumber) throws Exception
    {
        // The version is looked up again by site, resource id and number. Its SOS type decides
        // which kind of file is built below.
        IResourceVersion version = m_workbookVersionService.findVersionByResourceIdAndVersionNumber(resource.getSiteId(), resource.getId(), versionNumber);

        if(version.getSosType() != null)
        {
            // Versions stored in SOS are rebuilt as complete resource files.
            return m_workbookFileStoringHandler.constructCompleteResourceFile(user, resource, revisedWbFile);
        }
        else
        {
            // Versions stored before SOS are rebuilt as revision files rather than complete
            // resource files.
            return m_workbookFileStoringHandler.constructCompleteResourceRevisionFile(user, resource, revisedWbFile);
        }
    }

    @Override
    public void removeResourceRevisionFileContent(List<String> contentKeys) throws Exception
    {
        m_workbookFileStoringHandler.removeResourceRevisionFileContent(contentKeys);
    }

    /**
     * Every read here joins any existing transaction. An exception does not mark that transaction
     * for rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<String> getNonOrphanedVersionKeys()
    {
        return m_workbookDao.findNonOrphanedVersionKeys();
    }

    @Override
    @Instrumented(value = "service.workbook.getWorkbook")
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbook(IAuthenticatedUser authenticatedUser, int workbookId)
    {
        // The caller's own site is used, so the cross-site check in the private overload always
        // passes here and only the READ check can refuse.
        return getWorkbook(authenticatedUser, workbookId, authenticatedUser.getSiteId());
    }

    public IWorkbook getWorkbookForTask(IAuthenticatedUser authenticatedUser, int workbookId, int siteId)
    {
        // Tasks can only be ran cross site by system adminstrators.
        if(!authenticatedUser.isSystemAdmin() && siteId != authenticatedUser.getSiteId())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only administrators can run tasks for sites they are not logged onto.");
        }

        return getWorkbook(authenticatedUser, workbookId, siteId);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private IWorkbook getWorkbook(IAuthenticatedUser authenticatedUser, int workbookId, int siteId)
    {
        com.elverel.domain.content.workbooks.entity.Workbook wb = m_workbookDao.findById(workbookId, siteId);
        if (wb == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    "Workbook id " + workbookId + " could not be found.");
        }

        // This check runs after the lookup, so a missing workbook is reported as not found before
        // any site mismatch is reported. The lookup itself is scoped to the given siteId, not to
        // the caller's site.
        if (!authenticatedUser.isSystemAdmin() && (siteId != authenticatedUser.getSiteId()))
        {
            // The caller is not within the same site as the requested workbook, if the caller is not an administrator,
            // we do not allow access.
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        // Even within the right site, the caller's workgroup must hold READ on this workbook.
        if(!authenticatedUser.getWorkgroup().can(WorkbookCapabilities.READ, wb))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        // Each returned workbook carries its tags, loaded separately for that workbook.
        return new Workbook(wb, getWorkbookTags(wb));
    }


    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbook(IAuthenticatedUser user, String workbookUrl)
    {
        com.elverel.domain.content.workbooks.entity.Workbook wb = getValidWorkbookEntityByRepositoryUrl(workbookUrl, user.getSiteId());

        // Visibility is enforced by ensure, which is expected to throw when the caller lacks READ.
        user.getWorkgroup().ensure(WorkbookCapabilities.READ, wb);

        return new Workbook(wb, getWorkbookTags(wb));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbook(int siteId, String url)
    {
        // No caller is involved, so no capability check is made. The URL is resolved within the
        // given site only.
        com.elverel.domain.content.workbooks.entity.Workbook wb = getValidWorkbookEntityByRepositoryUrl(url, siteId);
        return new Workbook(wb, getWorkbookTags(wb));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbook(IAuthenticatedUser user, Integer projectId, String workbookName)
    {
        com.elverel.domain.content.workbooks.entity.Workbook wb = m_workbookDao.findByName(projectId, workbookName, user.getSiteId());
        if(wb == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook name " + workbookName + " could not be found in site " + user.getSite().getName() + ".");
        }

        user.getWorkgroup().ensure(WorkbookCapabilities.READ, wb);

        return new Workbook(wb, getWorkbookTags(wb));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Collection<IWorkbook> getWorkbooksForIds(IAuthenticatedUser authenticatedUser, Collection<Integer> workbookIds)
    {
        // Ids that don't exist in the caller's site are dropped by the DAO query. The caller's
        // workgroup is handed to the builder along with the results.
        List<com.elverel.domain.content.workbooks.entity.Workbook> workbooks = m_workbookDao.findByIds(workbookIds, authenticatedUser.getSiteId());

        return ResourceBuilder.buildResourceCollection(workbooks, com.elverel.domain.content.workbooks.entity.Workbook.class, authenticatedUser.getWorkgroup(), new ResourceBuilder.IResourceAdapter<IWorkbook, com.elverel.domain.content.workbooks.entity.Workbook>()
        {
            @Override
            public IWorkbook build(com.elverel.domain.content.workbooks.entity.Workbook resource)
            {
                return new Workbook(resource, getWorkbookTags(resource));
            }
        });
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbookByLuid(IAuthenticatedUser user, String luid)
    {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = m_workbookDao.findByInternalAndBaseLuid(luid);
        if(workbook == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook luid " + luid + " could not be found.");
        }

        user.getWorkgroup().ensure(WorkbookCapabilities.READ, workbook);

        return new Workbook(workbook, getWorkbookTags(workbook));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbookWithSystemUser(IAuthenticatedUser authenticatedUser, String repositoryUrl)
    {
        return getWorkbookTaskRunningUser(authenticatedUser, repositoryUrl);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbookWithSystemUser(IAuthenticatedUser authenticatedUser, int workbookId)
    {
        // The lookup includes deleted workbooks and is scoped to the caller's site. The workbook
        // is then fetched again by repository URL through the service-process-user path.
        com.elverel.domain.content.workbooks.entity.Workbook wb = m_workbookDao.findByIdWithDeleted(workbookId, authenticatedUser.getSiteId());
        if (wb == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook id " + workbookId + " could not be found.");
        }

        return getWorkbookTaskRunningUser(authenticatedUser, wb.getRepositoryUrl());
    }

    private IWorkbook getWorkbookTaskRunningUser(IAuthenticatedUser authenticatedUser, String repositoryUrl)
    {
        // Only service process users pass this check. No workgroup capability check follows it.
        if(!authenticatedUser.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can get a workbook this way.");
        }

        // This lookup takes no site id, so the URL alone selects the workbook.
        com.elverel.domain.content.workbooks.entity.Workbook wb = m_workbookDao.findByRepositoryUrl(repositoryUrl);
        //check for availability
        if (wb == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook url " + repositoryUrl + " could not be found.");
        }

        return new Workbook(wb, getWorkbookTags(wb));
    }

    public List<IWorkbook> getWorkbooksWithSystemUser(IAuthenticatedUser authenticatedUser, List<String> repositoryUrls)
    {
        // Only service process users may use this. The URLs are matched within the caller's site.
        if(!authenticatedUser.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can get a workbooks this way.");
        }

        List<com.elverel.domain.content.workbooks.entity.Workbook> workbookList = m_workbookDao.findByRepositoryUrls(repositoryUrls, authenticatedUser.getSiteId());
        // Not found is raised only when the DAO returns null. An empty list produces an empty
        // result, and URLs with no match are simply absent from the result.
        if (workbookList == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook url " + repositoryUrls.toString() + " could not be found.");
        }

        List <IWorkbook> iWorkbookList = new ArrayList<IWorkbook>(workbookList.size());
        for (com.elverel.domain.content.workbooks.entity.Workbook wb : workbookList)
        {
            iWorkbookList.add(new Workbook(wb, getWorkbookTags(wb)));
        }
        return iWorkbookList;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook findByNameAndProjectId(String workbookName, Integer projectId, int siteId)
    {

        // No permission check is made here, and the lookup uses the given siteId rather than a
        // user.
        com.elverel.domain.content.workbooks.entity.Workbook wb = m_workbookDao.findByName(projectId, workbookName, siteId);

        // If there is not a workbook with that name, pretend the workbook is not there.
        if (wb == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook name " + workbookName + " not found.");
        }

        return new Workbook(wb, getWorkbookTags(wb));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Collection<IWorkbook> findByIds(Collection<Integer> workbookIds)
    {
        // No site or workgroup is applied, so workbooks are returned across all sites.
        List<com.elverel.domain.content.workbooks.entity.Workbook> workbooks = m_workbookDao.findByIds(workbookIds);

        return ResourceBuilder.buildResourceCollection(workbooks, com.elverel.domain.content.workbooks.entity.Workbook.class, new ResourceBuilder.IResourceAdapter<IWorkbook, com.elverel.domain.content.workbooks.entity.Workbook>()
        {
            @Override
            public IWorkbook build(com.elverel.domain.content.workbooks.entity.Workbook resource)
            {
                return new Workbook(resource, getWorkbookTags(resource));
            }
        });
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook findById(IAuthenticatedUser authenticatedUser, int workbookId)
    {
        // Scoped to the caller's site, but no READ capability check is made, unlike getWorkbook.
        com.elverel.domain.content.workbooks.entity.Workbook wb = m_workbookDao.findById(workbookId, authenticatedUser.getSiteId());

        if (wb == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook id " + workbookId + " not found.");
        }

        return new Workbook(wb, getWorkbookTags(wb));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook findByIdAllSites(IAuthenticatedUser authenticatedUser, int workbookId)
    {
        // The lookup is not limited to a site, and no permission check is made on the caller.
        com.elverel.domain.content.workbooks.entity.Workbook wb = m_workbookDao.findById(workbookId);
        if (wb == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook id " + workbookId + " not found.");
        }

        return new Workbook(wb, getWorkbookTags(wb));
    }

    public IWorkbook findByRepositoryUrl(IAuthenticatedUser authenticatedUser, String workbookUrl)
    {
        // Only service process users may resolve a workbook by repository URL through this method.
        if(!authenticatedUser.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        com.elverel.domain.content.workbooks.entity.Workbook wb = getValidWorkbookEntityByRepositoryUrl(workbookUrl, authenticatedUser.getSiteId());
        return new Workbook(wb, getWorkbookTags(wb));
    }

    /**
     * Gets a page of workbooks using the provided parameters
     * @param authenticatedUser The Calling user
     * @param siteId The site to get workbooks from
     * @param startIndex Where to start reading from
     * @param maxPageSize Maximum number of responses
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IWorkbook> getWorkbooks(IAuthenticatedUser authenticatedUser, int siteId, int startIndex, int maxPageSize)
    {
        // Paging is delegated to the DAO. The siteId comes from the argument, not from the
        // caller's own site.
        List<com.elverel.domain.content.workbooks.entity.Workbook> workbooks = m_workbookDao.findAll(siteId, startIndex, maxPageSize);

        return ResourceBuilder.buildResourceList(workbooks, com.elverel.domain.content.workbooks.entity.Workbook.class, authenticatedUser.getWorkgroup(), new ResourceBuilder.IResourceAdapter<IWorkbook, com.elverel.domain.content.workbooks.entity.Workbook>()
        {
            @Override
            public IWorkbook build(com.elverel.domain.content.workbooks.entity.Workbook resource)
            {
                return new Workbook(resource, getWorkbookTags(resource));
            }
        });
    }

}
