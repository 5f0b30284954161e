package com.elverel.domain.content.workbooks;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.workbooks.dao.IWorkbookChecksumDao;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.content.workbooks.entity.WorkbookChecksumEntity;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.ChecksumUtils;
import com.elverel.utils.DateUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps checksums of workbook files and answers whether a given checksum still matches the
 * workbook's current content.
 */
@Service
public class WorkbookChecksumService implements IWorkbookChecksumService {

    private static final String CHECKSUM_EXPIRATION_IN_DAYS_CONFIG = "vizportal.checksum.expiration_in_days";
    private static final String MAX_ENTRIES_TO_DELETE_CONFIG = "vizportal.checksum.max_entries_to_delete";
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookChecksumService.class);

    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookChecksumDao m_workbookChecksumDao;
    private final IWorkbookDao m_workbookDao;

    @Autowired
    public WorkbookChecksumService(final IAppConfig app,
                                   final IAuthorizationService authorizationService,
                                   final IWorkbookChecksumDao workbookChecksumDao,
                                   final IWorkbookDao workbookDao) {
        this.m_app = app;
        this.m_authorizationService = authorizationService;
        this.m_workbookChecksumDao = workbookChecksumDao;
        this.m_workbookDao = workbookDao;
    }

    /**
     * noRollbackFor keeps the permission and not-found exceptions from marking a joined outer
     * transaction rollback-only.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public boolean doesWorkbookHaveValidChecksum(final IAuthenticatedUser user, final int workbookId, final String checksum) {

        // Only admins and users with read permission on the content
        // can check if a particular workbook's checksum exists and is valid
        if (!user.isSystemAdmin() && !m_authorizationService.userHasCapabilityForContent(
                Integer.valueOf(user.getUserId()),
                AuthorizableType.WORKBOOK,
                Integer.valueOf(workbookId),
                Cap.read)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("User %s does not have read permission for workbook with id %d", user.getName(),
                            workbookId));
        }

        // Fetch the workbook to verify the workbook is still present.
        // Additionally, using the workbook's last publish/ext refresh/ext increment
        // timestamp, we can validate if the checksum still valid.
        final Workbook workbookEntity = m_workbookDao.findBySiteIdAndId(user.getSiteId(), workbookId);
        // The lookup is limited to the caller's site, so an id from another site is reported as
        // not found.
        if (workbookEntity == null) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    String.format("Workbook with id %d not found", workbookId));
        }

        final List<WorkbookChecksumEntity> checksumEntities = m_workbookChecksumDao.findChecksumsForWorkbookId(workbookId);
        // A workbook with no stored checksums is not an error; it simply has nothing valid to
        // match.
        if (checksumEntities == null || checksumEntities.isEmpty()) {
            LOGGER.debug(String.format("No checksum entity found for workbook with id %d", workbookId));
            return false;
        }

        // We determine if a checksum is valid if
        // 1. The finalized checksum matches a checksum in any row
        // 2. The checksum is NOT expired
        // 3. The checksum was NOT created before the workbook was last modified
        final Date now = new Date();

        // lastPublishedAt may be null; fall back to the updatedAt timestamp then
        final Date latestWorkbookContentModifiedAt = DateUtils.getLatestDate(
                (workbookEntity.getLastPublishedAt() == null) ? workbookEntity.getUpdatedAt()
                                                              : workbookEntity.getLastPublishedAt(),
                workbookEntity.getExtractsRefreshedAt(),
                workbookEntity.getExtractsIncrementedAt());

        // One matching row is enough, and order does not matter, since every add stores a new row
        // and several may be valid at once.
        for (final WorkbookChecksumEntity checksumEntity: checksumEntities) {
            // Both time checks let equal instants pass: a row expiring exactly now still counts,
            // as does one created at the same instant as the last modification. If a checksum was
            // created at 10:00 and extracts were refreshed at 10:05, it is rejected even though it
            // has not expired.
            if (!checksumEntity.getExpiresAt().before(now) &&
                    !checksumEntity.getCreatedAt().before(latestWorkbookContentModifiedAt) &&
                    checksum.equals(checksumEntity.getChecksum())) {
                LOGGER.debug(String.format("Found valid checksum (%s) for workbook with id %d", checksum, workbookId));
                return true;
            }
        }

        LOGGER.debug(String.format("No valid checksum entity found for workbook with id %d", workbookId));
        return false;
    }

    @Override
    public void addWorkbookChecksum(IAuthenticatedUser authUser, int workbookId, File workbookFile) {

        // Only admins and users with read permission on the content
        // can add a checksum for a particular workbook
        if (!authUser.isSystemAdmin() &&
                !m_authorizationService.userHasCapabilityForContent(
                        Integer.valueOf(authUser.getUserId()),
                        AuthorizableType.WORKBOOK,
                        Integer.valueOf(workbookId),
                        Cap.read)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("User %s does not have read permission for workbook with id %d", authUser.getName(),
                            workbookId));
        }

        // The checksum is computed before the entity is built, so a read failure throws before
        // anything is persisted.
        final String checksum = computeWorkbookFileChecksum(workbookFile);
        final Date now = new Date();
        // With the setting at 30, a checksum added now stops validating 30 days later. The setting
        // is read on each call, not at construction.
        final Date expiresAt = DateUtils.getNDaysFrom(now,
                m_app.getInt(CHECKSUM_EXPIRATION_IN_DAYS_CONFIG));
        final WorkbookChecksumEntity workbookChecksumEntity = new WorkbookChecksumEntity();
        workbookChecksumEntity.setWorkbookId(workbookId);
        workbookChecksumEntity.setChecksum(checksum);
        workbookChecksumEntity.setCreatedAt(now);
        workbookChecksumEntity.setExpiresAt(expiresAt);
        workbookChecksumEntity.setSiteId(authUser.getSiteId());
        // Earlier rows for the same workbook are kept, not replaced; they drop out only by
        // expiring or by a later workbook change.
        m_workbookChecksumDao.persist(workbookChecksumEntity);
    }

    /**
     * The fetch and the delete run in one transaction, so they commit together.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    @Override
    public DeleteWorkbookChecksumsResult deleteExpiredWorkbookChecksums(IAuthenticatedUser user,
                                                                        int maxEntriesToDelete,
                                                                        Date expirationTime) {
        // Only admins and service process users
        // can access the back end checksums
        if (!user.isSystemAdmin() && !user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only admin or system user can get all expired checksums");
        }

        // Use the smaller of maxEntriesToDelete requested by the caller and
        // the configured max number of checksums to delete at a time
        int maxEntriesToDeleteFromDB = Math.min(maxEntriesToDelete,
                m_app.getInt(MAX_ENTRIES_TO_DELETE_CONFIG).intValue());

        // We always start fetching the page of expired checksums starting from index 0 every time because
        // the expired checksums are removed from the database during every batch.
        // So, we don't have to worry about having pagination logic for fetching the next page of expired checksums
        final PagingParams pagingParams = new PagingParams(Integer.valueOf(0), Integer.valueOf(maxEntriesToDeleteFromDB));
        // The page size is the smaller of the two limits. With a request of 500 and a configured
        // maximum of 100, at most 100 rows are fetched and deleted.
        final PageOfItems<WorkbookChecksumEntity> pageOfEntities =
            m_workbookChecksumDao.getPageOfExpiredWorkbookChecksum(pagingParams, expirationTime);

        final List<Integer> idsToDelete = pageOfEntities.itemsInPage.stream()
                .map(WorkbookChecksumEntity::getId).collect(Collectors.toList());
        m_workbookChecksumDao.deleteWorkbookChecksumByIds(idsToDelete);
        // moreItems tells the caller to call again. The deleted rows no longer match the query, so
        // the next call, starting again at index 0, reaches the rest.
        return new DeleteWorkbookChecksumsResult(expirationTime,
                pageOfEntities.moreItems,
                pageOfEntities.itemsInPage.size());
    }

    /**
     * Turns the checked IOException into an unchecked server error. Only the file name, not its
     * path, goes into the message.
     */
    private String computeWorkbookFileChecksum(final File workbookFile) {
        try {
            return ChecksumUtils.computeChecksumForFile(workbookFile);
        } catch (final IOException ioException) {
            final String errorMsg = String.format("Error while computing checksum for workbook file %s",
                    workbookFile.getName());
            LOGGER.error(errorMsg, ioException);
            throw new InternalServerErrorException(errorMsg, ioException);
        }
    }
}
