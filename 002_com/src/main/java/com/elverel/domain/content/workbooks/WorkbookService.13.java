package com.elverel.domain.content.workbooks;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.ITableauFileFormatService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.observers.WorkbookChangesObservationSupport;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UnsupportedVersionException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.Version;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of the IWorkbookService as part of the Vizportal content management.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor
{
    @Autowired
    ITableauFileFormatService m_tableauFileFormatService;

    private final IAppConfig m_app;

    private final IAuthorizationService m_authorizationService;

    private final IViewDao m_viewDao;

    private final WorkbookChangesObservationSupport m_workbookChangeObservers;

    private static final Logger LOGGER;

    private static final String NEWLINE;
    public static StringBuilder m_validationLog;
    private static Matcher s_extractTypeMatcher;

    /**
     * MANDATORY makes Spring throw if no transaction is already active, so the caller must open
     * one.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public int unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState state)
    {
        return m_workbookDao.unsetPendingExtractEncryptionStateOnSite(siteId, state);
    }
    
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public boolean unsetPendingExtractEncryptionStateForWorkbook(int workbookId, ExtractEncryptionState state)
    {
        return m_workbookDao.unsetPendingExtractEncryptionStateForWorkbook(workbookId, state);
    }

    /**
     * Exceptions here never mark the read-only transaction for rollback.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<IWorkbook> findSubsetOfWorkbooksWithPendingEncryptionState(int n, int offsetId, List<Integer> excluding)
    {
        return m_workbookDao.findSubsetOfWorkbooksWithPendingEncryptionState(n, offsetId, excluding);
    }

    /**
     * A NotFoundException does not mark the transaction for rollback. Any other exception does.
     */
    @Transactional(rollbackFor = Exception.class, noRollbackFor = NotFoundException.class)
    public void setWorkbookExtractCreationPending(int workbookId, boolean extractCreationPending)
    {
        m_workbookDao.setWorkbookExtractCreationPending(workbookId, extractCreationPending);
    }

    @Transactional(rollbackFor = Exception.class)
    public void setExtractCreationPendingAndUpdateSolr(int workbookId, Map<Integer, String> dsIdNames, boolean extractCreationPending)
    {
        m_workbookDao.setWorkbookExtractCreationPending(workbookId, extractCreationPending);
        // The id and data source names use the same old and new value. They give observers
        // context, not an actual change. The pending flag itself is not part of this notification.
        notifyObservers(ModifiedWorkbookObservableMetadata.newInstance(workbookId, Arrays.asList(
                DatabasePropertyChange.newChange(WorkbookProperties.ID, workbookId, workbookId),
                DatabasePropertyChange.newChange(WorkbookProperties.MODEL_ID_NAMES, dsIdNames, dsIdNames))));
    }

    @Transactional(rollbackFor = Exception.class)
    public void cancelExtractCreationJob(IAuthenticatedUser user, int workbookId)
    {
        // The entity is loaded before the update, so its canceling user id is the prior value
        // recorded as the change's old value.
        com.elverel.domain.content.workbooks.entity.Workbook entity = getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        m_workbookDao.setWorkbookExtractCreationPending(workbookId, false);
        // Pending is recorded as true to false, and the cancel date as null to now, without
        // reading the stored values.
        notifyObservers(ModifiedWorkbookObservableMetadata.newInstance(workbookId, Arrays.asList(
                DatabasePropertyChange.newChange(WorkbookProperties.EXTRACT_CREATION_PENDING, true, false),
                DatabasePropertyChange.newChange(WorkbookProperties.EXTRACT_CREATION_CANCEL_DATE, null, DateTime.now()),
                DatabasePropertyChange.newChange(WorkbookProperties.CANCELING_USER_ID, entity.getCancelingUserId(), user.getUserId()))));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public void deleteSheetImagesByUser(final IAuthenticatedUser user, final int userId)
    {
        m_workbookDao.deleteSheetImagesByUser(user.getSiteId(), userId);
    }

    public void invalidateCacheForAllViewsInProjects(final IAuthenticatedUser user, final Collection<Integer> projectIds)
    {
        // Any one of the three roles is enough.
        if (!(user.isSystemAdmin() || user.isServiceProcessUser() || user.isSiteAdmin()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "the calling user must be a system admin, service process user, or site admin");
        }

        m_viewDao.invalidateCacheForAllViewsInProjects(projectIds);
    }

    public void invalidateCacheForAllViewsInWorkbooks(final IAuthenticatedUser user, final Collection<Integer> workbookIds)
    {
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(workbookIds);

        // An empty collection returns before the role check, so any caller gets a silent no-op for
        // it.
        if (workbookIds.isEmpty())
        {
            return;
        }

        if (!(user.isSystemAdmin() || user.isServiceProcessUser() || user.isSiteAdmin()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "the calling user must be a system admin, service process user, or site admin");
        }

        m_viewDao.invalidateCacheForAllViewsInWorkbooks(workbookIds);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public String validateSiteWorkbooks(final IAuthenticatedUser user, final int siteId, final boolean repairInvalidResource)
    {
        return validateResource(user, siteId, repairInvalidResource);
    }

    /**
     * Checks if a workbook file contains an extract when its reduced data id is set.
     *
     * @param contentId The id of the workbook to be checked.
     * @return the validation log text.
     */
    protected String validateResource(IAuthenticatedUser user, final int contentId, final boolean repairInvalidResource)
    {
        // These are declared outside the try so the catch block can report them. They stay null if
        // the lookup itself throws.
        com.elverel.domain.content.workbooks.entity.Workbook entity = null;
        Integer resourceId = null;
        String resourceName = null;

        // clear the validation log
        m_validationLog.setLength(0);

        int siteId = user.getSiteId();

        try
        {
            // Test to see if the workbook file contains an embedded extract.
            entity = getValidWorkbookEntityByIdAndSiteId(contentId, siteId);
            resourceId = entity.getId();
            resourceName = entity.getName();

            File workbookFile = getWorkbookFileForInternalUse(user, entity.getRepositoryUrl(), false);
            // A null or empty reduced data id skips the archive scan. The workbook file is still
            // fetched above in every case.
            if (entity.getReducedDataId() != null && !entity.getReducedDataId().isEmpty() && !resourceFileContainsAnExtract(workbookFile))
            {
                String msg = String.format("The workbook %s (ID: %d) has the reduced_data_id flag set but does not have a valid extract.",
                    resourceName, resourceId);
                LOGGER.info(msg);
                if (repairInvalidResource)
                {
                    // In repair mode the mismatch message goes only to the logger. The log gets
                    // the repair outcome instead.
                    repairAndValidateResource(entity, user);
                }
                else
                {
                    m_validationLog.append(msg + NEWLINE);
                }
            }
        }
        catch (Exception e)
        {
            String msg = String.format("Workbook file retrieval error, failed downloading: %s (id: %d)", resourceName, resourceId);
            m_validationLog.append(msg + NEWLINE);
            LOGGER.error(msg, e);
            // A failed download or scan also triggers a repair when repair is requested, not only
            // a detected mismatch.
            if (repairInvalidResource)
            {
                repairAndValidateResource(entity, user);
            }
        }

        return m_validationLog.toString();
    }

    /**
     * Checks whether a .tds or .twb file inside the packaged resource has a line matching the extract type pattern.
     *
     * @param repoFile the resource to examine.
     * @return true if such a line is found; false otherwise.
     * @throws Exception if was a problem reading the zip file.
     */
    public boolean resourceFileContainsAnExtract(File repoFile) throws Exception
    {
        File tempDir = null;
        // A file that is not a zip archive throws here. In validateResource that exception is
        // handled as a retrieval error.
        try (ZipFile zFile = new ZipFile(repoFile))
        {
            tempDir = Files.createTempDir();

            Enumeration<? extends ZipEntry> e = zFile.entries();
            while (e.hasMoreElements())
            {
                ZipEntry ze = e.nextElement();
                // Entry names can contain ".." or absolute parts, so the check below compares
                // canonical paths. The separator appended to the prefix stops a sibling such as
                // tempDir plus "x" from passing a plain startsWith test.
                File outFile = new File(tempDir, ze.getName());

                // Skip entries that would resolve outside the temporary directory.
                if (!outFile.getCanonicalPath().startsWith(tempDir.getCanonicalPath() + File.separator))
                {
                    continue;
                }

                // Parent folders are created for every entry because an archive can list a file
                // before its directory entry, or without one.
                outFile.getParentFile().mkdirs();
                if (ze.isDirectory())
                {
                    outFile.mkdirs();
                    continue;
                }

                InputStream in = zFile.getInputStream(ze);
                OutputStream out = new FileOutputStream(outFile);
                IOUtils.copy(in, out);
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);

                // The extension is lowercased, so ".TWB" and ".Tds" are also scanned. The regex
                // with matches() accepts exactly these two extensions.
                String extraction = Files.getFileExtension(ze.getName()).toLowerCase();
                if (extraction.matches("tds|twb"))
                {
                    try (FileInputStream fis = new FileInputStream(outFile))
                    {
                        try (BufferedReader br = new BufferedReader(
                                new InputStreamReader(fis, StandardCharsets.UTF_8)))
                        {
                            String line;
                            while ((line = br.readLine()) != null)
                            {
                                // The matcher is a single static instance that is reset for each
                                // line. matches() requires the whole line to fit the pattern, not
                                // just part of it.
                                s_extractTypeMatcher.reset(line);
                                if (s_extractTypeMatcher.matches())
                                {
                                    // The scan stops at the first matching line, so later entries
                                    // are never extracted.
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Acts as a repair mechanism for a resource and then validates the 'fixed' resource again.
     *
     * @param contentEntity The resource to check and fix if necessary.
     * @param user The authenticated user.
     */
    private void repairAndValidateResource(IPublishedResource contentEntity, IAuthenticatedUser user)
    {
        // This starts true and is cleared only in the catch, so the success message in finally is
        // written only when no step threw.
        boolean success = true;
        Integer contentId = null;
        String contentName = null;

        try
        {
            contentId = contentEntity.getId();
            contentName = contentEntity.getName();
            // The id swap happens first. The workbook is then reloaded and its file fetched again
            // to confirm the swapped state. If any step throws, the swap is reverted below.
            replaceDataIdWithReducedDataId(contentId);

            /* Attempt to fix the workbook and validate that it was fixed properly */
            contentEntity = getValidWorkbookEntityByIdAndSiteId(contentId, user.getSiteId());
            getWorkbookFileForInternalUse(user, contentEntity.getRepositoryUrl(), false);
        }
        catch (Exception ex)
        {
            // The workbook could not be repaired.
            String msg = String.format("The workbook: %s (id: %d) cannot be repaired, you may need to remove this workbook, then re-publish from a local copy.",
                contentName, contentId);
            LOGGER.error(msg, ex);
            m_validationLog.append(msg + NEWLINE);
            success = false;
            // Revert the data id change.
            replaceReducedDataIdWithDataId(contentId);
        }
        finally
        {
            if (success)
            {
                String msg = String.format("The workbook: %s (id: %d) has been repaired successfully.", contentName, contentId);
                LOGGER.info(msg);
                m_validationLog.append(msg + NEWLINE);
            }
        }
    }

    /**
     * Replaces the data id of the workbook with its reduced data id.
     *
     * @param workbookId The id of the workbook to update.
     */
    @Transactional(rollbackFor = Exception.class)
    protected void replaceDataIdWithReducedDataId(Integer workbookId)
    {
        m_workbookDao.replaceDataIdWithReducedDataId(workbookId);
    }

    /**
     * Replaces the reduced data id of the workbook with its data id.
     *
     * @param workbookId The id of the workbook to update.
     */
    @Transactional(rollbackFor = Exception.class)
    protected void replaceReducedDataIdWithDataId(Integer workbookId)
    {
        m_workbookDao.replaceReducedDataIdWithDataId(workbookId);
    }

    public String getWorkbookDegradationNodes(final IAuthenticatedUser user, final Integer workbookId, final String repositoryUrl,
        final String targetProductVersion) throws Exception
    {
        // A caller without read capability gets a not-found style error. This check runs before
        // version parsing, so a bad version string is not reported to such a caller.
        if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK, workbookId, Cap.read))
        {
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND, String.format(
                    "User [%s] does not have permission to see workbook with id [%s].", user.getUserId(), workbookId));
        }


        // Run degradation
        String newProductVersion = VersionUtils.reformatVersionNumber(targetProductVersion);
        final Version versionNumber = Version.newStrictVersion(newProductVersion);
        if (VersionUtils.isUnsupportedVersion(versionNumber, m_app.getString("version.external")))
        {
            throw new UnsupportedVersionException("The target version is unsupported.");
        }

        File workbookFile = getWorkbookFile(workbookId);
        String fileName = workbookFile.getAbsolutePath();

        IWorkbook workbook = getWorkbookByRepositoryUrl(user, repositoryUrl);
        return m_tableauFileFormatService.getWorkbookDegradationNodes(user, workbook, fileName, newProductVersion);
    }

    /**
     * Notifies observers of a change and updates the index.
     *
     * @param changeMetadata The metadata describing the change that occurred.
     */
    private void notifyObservers(final IWorkbookChangeMetadata changeMetadata)
    {
        // Notification goes through the observation support's after-commit path and is not
        // delivered directly here.
        m_workbookChangeObservers.notifyObserversAfterTransactionCommit(changeMetadata);
    }

}
