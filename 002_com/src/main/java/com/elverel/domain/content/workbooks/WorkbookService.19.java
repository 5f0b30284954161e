package com.elverel.domain.content.workbooks;
import com.elverel.domain.FileData;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.dao.IWorkbookVersionDao;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.web.utils.HttpUrlParser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class for workbooks.
 */
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521")
@Component("VizPortalWorkbookService")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor {
    @Autowired
    private WorkbookFileStoringHandler m_workbookFileStoringHandler;

    private final IAuthorizationService m_authorizationService;
    private final IWorkbookDao m_workbookDao;
    private final IWorkbookVersionDao m_workbookVersionDao;
    private final VqlServerService m_vqlServerService;
    private final ISiteService m_siteService;

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookService.class);

    @SneakyThrows
    @Transactional
    @Override
    public FileData getWorkbookVersionFile(IAuthenticatedUser user, String workbookUrl, Integer versionNumber, boolean fullOrLatestWithExtract, String requestURL) {
        ISite site = m_siteService.getSite(user, user.getSiteId());
        // Checked before any lookup or logging, so nothing happens on a site with version history
        // turned off.
        if (!site.isVersionHistoryEnabled()) {
            throw new FeatureDisabledException(WorkbookErrorCode.WORKBOOK_VERSION_HISTORY_NOT_ENABLED, "Cannot get version content, version history is not currently enabled.");
        }
        LOGGER.info(String.format("User [%s] downloading workbook version number [%s] of url [%s].", user.getUserId(), versionNumber, workbookUrl));
        // Fully qualified because this package's own Workbook type is the wrapper built on return;
        // the lookup is limited to the caller's site.
        final com.elverel.domain.content.workbooks.entity.Workbook workbook = (com.elverel.domain.content.workbooks.entity.Workbook) m_workbookDao.findByRepositoryUrl(workbookUrl, user.getSiteId());
        if (workbook == null) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook " + workbookUrl + " not found on site Id " + user.getSiteId());
        }

        final IResourceVersion version = m_workbookVersionDao.findVersionByResourceIdAndVersionNumber(workbook.getSiteId(), workbook.getId(), versionNumber);
        // Runs before any file is restored, so a user who cannot manage versions never causes a
        // revision file to be written out.
        verifyUserCanManageVersions(user, workbook);
        // get the workbook file for the version, and convert url's appropriately
        File versionWorkbook = m_workbookFileStoringHandler.restoreResourceRevisionFile(workbook, versionNumber);
        // When set, the requested revision is merged with the current published file, which
        // supplies extract data the revision alone lacks.
        if (fullOrLatestWithExtract) {
            // get the latest and combine with the version being requested
            File headFile = m_workbookFileStoringHandler.getPublishedResourceFile(user, workbook, false);
            versionWorkbook = combineWithExtracts(user, workbook, version, versionWorkbook, headFile, versionNumber);
        }

        // The scheme, host and port come from the caller's request URL, so URLs inside the
        // downloaded workbook match the address the caller used.
        HttpUrlParser.Host host = HttpUrlParser.parseSchemeHostAndPort(requestURL);
        // The edited file replaces the restored or combined one as the file returned.
        versionWorkbook = m_vqlServerService.editWorkbookOnDownloadFromFile(versionWorkbook.getAbsolutePath(), host.scheme(), host.host(), host.portStr(),false);
        return new FileData(versionWorkbook, new Workbook(workbook, getWorkbookTags(workbook)));
    }

    /**
     * Retrieve workbooks for a collection of ids.
     */
    @Override
    @Transactional
    public Collection<IWorkbook> getWorkbooksForIds(IAuthenticatedUser user, Collection<Integer> workbookIds) {
        // Null is rejected before the caller's identity is checked.
        if (workbookIds == null) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_WORKBOOK_IDS);
        }
        // Only service process users may invoke this method.
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " is not a service process user.");
        }
        List<com.elverel.domain.content.workbooks.entity.Workbook> workbooks = new ArrayList<>(); 
        // An empty id collection returns an empty result without querying the DAO.
        if (!workbookIds.isEmpty()) {
            // The DAO result is cast to a List of entities, so findByIds must return a List.
            workbooks = (List<com.elverel.domain.content.workbooks.entity.Workbook>) m_workbookDao.findByIds(workbookIds);
        }
        return convertToIWorkbooks(workbooks);
    }

    @Override
    @Transactional
    public IWorkbook getWorkbookByLuid(IAuthenticatedUser user, String workbookLuid) {
        final com.elverel.domain.content.workbooks.entity.Workbook resource = (com.elverel.domain.content.workbooks.entity.Workbook) m_workbookDao.findByLuid(user.getSiteId(), workbookLuid);
        if (null == resource) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook Luid " + workbookLuid + " could not be found.");
        }
        // Service process users skip the capability check; every other user needs read on this
        // workbook.
        if (!user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK,
                resource.getId(), Cap.read)) {
            // Denial reuses the not-found error code, so a caller without read gets the same code
            // as for a missing workbook.
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND, String
                    .format("User [%s] does not have permission to see workbook with luid [%s].", user.getUserId(), workbookLuid));
        }
        return new Workbook(resource, getWorkbookTags(resource));
    }

    @Override
    @Transactional
    public IWorkbook getWorkbookWithSystemUser(IAuthenticatedUser authenticatedUser, String url) {
        if (!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can get a workbooks this way.");
        }
        // The lookup is limited to the caller's site.
        final com.elverel.domain.content.workbooks.entity.Workbook resource = getValidWorkbookEntityByRepositoryUrl(url, authenticatedUser.getSiteId());

        return new Workbook(resource, getWorkbookTags(resource));
    }

    @Override
    @Transactional
    public IWorkbook getWorkbookWithSystemUser(IAuthenticatedUser authenticatedUser, int id) {
        if (!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can get a workbooks this way.");
        }
        // Unlike the url overload, no site id is passed to this lookup.
        final com.elverel.domain.content.workbooks.entity.Workbook resource = getValidWorkbookEntityById(id);

        return new Workbook(resource, getWorkbookTags(resource));
    }
}
