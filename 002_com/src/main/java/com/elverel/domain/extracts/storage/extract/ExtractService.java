/*
 * Records extracts in storage through the DAO and links them to a workbook or datasource. It looks
 * them up by content, id or descriptor, splits orphans for a reaper, and maps descriptors to
 * relative storage paths. Public methods check their input or dispatch on ContentType, call the
 * DAO, and wrap the returned entities as Extract objects through the two private converters.
 * Replacing the extract of a piece of content happens in one transaction: the old entity's link is
 * cleared and then a new linked entity is persisted. Configuration is read from IAppConfig at call
 * time rather than kept in fields.
 */
package com.elverel.domain.extracts.storage.extract;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.extracts.storage.extract.dao.IExtractDao;
import com.elverel.domain.extracts.storage.extract.entity.ExtractEntity;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.sos.DefaultIdToPathTransformer;
import com.elverel.sos.HostedIdToPathTransformer;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ExtractService implements IExtractService
{
    private final Logger m_logger = LoggerFactory.getLogger(ExtractService.class);

    /**
     * All reads and writes of extract rows go through this DAO; the service holds no other state
     * besides the configuration source.
     */
    private final IExtractDao m_extractDao;

    private final IAppConfig m_app;

    @Autowired
    public ExtractService(IExtractDao extractDao, IAppConfig app)
    {
        m_extractDao = extractDao;
        m_app = app;
    }

    /**
     * Looks up only the single extract currently linked to the workbook and clears its workbook
     * id, without persisting or merging it here. The change therefore depends on the entity
     * staying managed inside the caller's transaction. The old row itself is kept with its
     * descriptor, so that descriptor can be returned, or null when the workbook had no extract.
     */
    private String createExtractEntryForWorkbook(IAuthenticatedUser user, String extractsDescriptor,
                                                 int workbookId, String encryptionKeyId, long size)
    {
        // Keep the old extract record; only its association to the workbook is removed.
        final ExtractEntity oldExtract = m_extractDao.findByWorkbookId(workbookId);
        String oldExtractsDescriptor = null;
        // Dissociate the existing extract
        if (oldExtract != null)
        {
            m_logger.info("old guid={} new guid={}", oldExtract.getDescriptor(), extractsDescriptor);
            oldExtractsDescriptor = oldExtract.getDescriptor();
            // Only the link is cleared before the new row is added, so the new entity becomes the
            // one found by findByWorkbookId.
            oldExtract.setWorkbookId(null);
        }

        // Also create a new extract entry with the new guid
        final ExtractEntity newExtract = ExtractEntity.newForWorkbook(
                user.getSiteId(), workbookId, extractsDescriptor, encryptionKeyId, size);
        // Persisted after the old link is cleared, so within this transaction the workbook is
        // never linked to both entities.
        m_extractDao.persist(newExtract);

        return oldExtractsDescriptor;
    }

    /**
     * Same steps as the workbook variant, using the datasource id column instead: clear the
     * existing link, persist a new linked entity, and return the old descriptor or null.
     */
    private String createExtractEntryForDatasource(IAuthenticatedUser user, String extractsDescriptor,
                                                 int datasourceId, String encryptionKeyId, long size)
    {
        // Keep the old extract record; only its association to the datasource is removed.
        final ExtractEntity oldExtract = m_extractDao.findByDatasourceId(datasourceId);
        String oldExtractsDescriptor = null;
        // Dissociate the existing extract
        if (oldExtract != null)
        {
            m_logger.info("old guid={} new guid={}", oldExtract.getDescriptor(), extractsDescriptor);
            oldExtractsDescriptor =  oldExtract.getDescriptor();
            oldExtract.setDatasourceId(null);
        }

        // Also create a new extract entry with the new guid
        final ExtractEntity newExtract = ExtractEntity.newForDatasource(user.getSiteId(), datasourceId, extractsDescriptor, encryptionKeyId, size);
        m_extractDao.persist(newExtract);

        return oldExtractsDescriptor;
    }

    /**
     * Adds new extractentry with the specified descriptor for the specified content type and id while safely breaking
     * connections to any other extractentries attached to the same content.
     * @param user Current user.
     * @param extractsDescriptor The GUID that represents the extract.
     * @param contentType Type of Content (Workbook, Datasource)
     * @param contentId Workbook or Datasource Id
     * @param encryptionKeyId Id of the encryption key stored with the extract.
     * @param size Size stored with the extract.
     * @return The descriptor of the extract that WAS previously connected with the content before the new one was
     *         created, or null if there was none. The return value of this method is logged.
     */
    @StructuredLogging("ExtractService.createExtractEntryForContent")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public String createExtractEntryForContent(IAuthenticatedUser user, String extractsDescriptor, ContentType contentType,
                                               int contentId, String encryptionKeyId, long size)
    {
        // Fails with IllegalArgumentException before any DAO call, so an empty descriptor changes
        // nothing.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(extractsDescriptor), "extract descriptor cannot be null or empty");
        // Attaches these fields to the structured log entry opened by the StructuredLogging
        // annotation.
        StructuredLogger.addData("contentType", contentType, "contentId", contentId, "extractsDescriptor", extractsDescriptor);
        String oldExtractsDescriptor;
        // A null contentType throws NullPointerException at the switch. Any constant other than
        // these two throws IllegalArgumentException, which rolls the transaction back because
        // rollbackFor covers Exception.
        switch (contentType)
        {
            case WORKBOOK:
                oldExtractsDescriptor = createExtractEntryForWorkbook(user, extractsDescriptor, contentId, encryptionKeyId, size);
                break;
            case DATASOURCE:
                oldExtractsDescriptor = createExtractEntryForDatasource(user, extractsDescriptor, contentId, encryptionKeyId, size);
                break;
            default:
                throw new IllegalArgumentException(contentType.toString());
        }
        // The old descriptor is logged only when one existed, so a first-time extract adds no
        // empty field.
        if (oldExtractsDescriptor != null)
        {
            StructuredLogger.addData("oldExtractsDescriptor", oldExtractsDescriptor);
        }
        return oldExtractsDescriptor;
    }

    /**
     * Safely breaks connections between extract entities and their Workbook/Datasources.
     * @param contentType Type of Content (Workbook, Datasource)
     * @param contentId Workbook or Datasource Id
     * @return The descriptor(s) of the extract(s) that were previously connected with the workbook or datasource.
     */
    @StructuredLogging("ExtractService.dissociateExtractEntryForContent")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<String> dissociateExtractEntryForContent(ContentType contentType, int contentId)
    {
        final List<String> extractsDescriptors;
        // Unlike createExtractEntryForContent, the DAO here clears every extract linked to the
        // content and returns all of their descriptors, which may be an empty list.
        switch (contentType)
        {
            case WORKBOOK:
                extractsDescriptors = m_extractDao.breakExtractAndWorkbookConnection(contentId);
                break;
            case DATASOURCE:
                extractsDescriptors = m_extractDao.breakExtractAndDatasourceConnection(contentId);
                break;
            default:
                throw new IllegalArgumentException(contentType.toString());
        }
        // Logged after the DAO call so the entry includes the descriptors that were released.
        StructuredLogger.addData("contentType", contentType, "contentId", contentId, "extractsDescriptors", extractsDescriptors);
        return extractsDescriptors;
    }

    /**
     * Adds new extractentry with the specified descriptor.
     * @param user Current user.
     * @param extractsDescriptor The GUID that represents the extract.
     * @param encryptionKeyId Id of the encryption key stored with the extract.
     * @param size Size stored with the extract.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IExtract createExtractEntry(IAuthenticatedUser user, String extractsDescriptor, String encryptionKeyId, long size)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(extractsDescriptor), "extract descriptor cannot be null or empty");
        // Uses the constructor that sets no workbook or datasource id, so the new entity starts
        // out linked to no content.
        final ExtractEntity newExtract = new ExtractEntity(user.getSiteId(), extractsDescriptor, encryptionKeyId, size);
        m_extractDao.persist(newExtract);
        return convertFromEntity(newExtract);
    }

    /**
     * Dispatches on content type inside one read-only transaction. Like the lookups it calls, it
     * returns null when nothing is linked rather than throwing.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IExtract getExtractForContent(ContentType contentType, int contentId)
    {
        final IExtract ret;
        switch (contentType)
        {
            case WORKBOOK:
                ret = getExtractForWorkbook(contentId);
                break;
            case DATASOURCE:
                ret = getExtractForDatasource(contentId);
                break;
            default:
                throw new IllegalArgumentException(contentType.toString());
        }
        return ret;
    }

    /**
     * Has no transactional annotation of its own. It logs a hit or a miss and then returns null
     * when no extract is linked, because convertFromEntity passes null through.
     */
    @Override
    public IExtract getExtractForWorkbook(int workbookId)
    {
        final ExtractEntity extract = m_extractDao.findByWorkbookId(workbookId);
        if (extract != null)
        {
            m_logger.info("Extract guid={} found for workbookId={}", extract.getDescriptor(), workbookId);
        }
        else
        {
            m_logger.info("No extract found for workbookId={}", workbookId);
        }
        return convertFromEntity(extract);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IExtract getExtractForDatasource(int datasourceId)
    {
        // Returns null when the datasource has no linked extract.
        return convertFromEntity(m_extractDao.findByDatasourceId(datasourceId));
    }

    /**
     * Unlike the content lookups, a missing id is reported as NotFoundException instead of null.
     */
    public IExtract getExtractById(int extractId)
    {
        ExtractEntity extract = m_extractDao.findById(extractId);

        if (extract == null)
        {
            throw new NotFoundException(ExtractApiErrorCode.EXTRACT_NOT_FOUND);
        }

        return convertFromEntity(extract);
    }

    /**
     * Checks only the counts, so a single unmatched id fails the whole call without saying which
     * one. The result order follows the DAO's list, not the order of extractIds.
     */
    public Collection<IExtract> getExtractsByIds(Collection<Integer> extractIds)
    {
        List<ExtractEntity> extracts = m_extractDao.findByIds(extractIds);

        if (extracts.size() != extractIds.size())
        {
            throw new NotFoundException(ExtractApiErrorCode.EXTRACT_NOT_FOUND);
        }

        return extracts.stream()
            .map(e -> convertFromEntity(e))
            .collect(Collectors.toList());
    }

    /**
     * Immutable-reference holder for the two orphan groups. The lists are stored and returned
     * exactly as passed in, so the caller and the holder share them.
     */
    public static final class OrphanedExtracts implements IOrphanedExtracts
    {
        public OrphanedExtracts(List<IExtract> unsharedOrphans, List<IExtract> sharedOrphans)
        {
            m_unsharedOrphans = unsharedOrphans;
            m_sharedOrphans = sharedOrphans;
        }

        private final List<IExtract> m_unsharedOrphans;
        private final List<IExtract> m_sharedOrphans;

        @Override
        public List<IExtract> getUnsharedOrphans()
        {
            return m_unsharedOrphans;
        }

        @Override
        public List<IExtract> getSharedOrphans()
        {
            return m_sharedOrphans;
        }
    }

    /**
     * Computes a cutoff of now minus the configured holdoff in seconds, raises the DAO's working
     * memory, and then fetches orphans older than the cutoff. Each orphan is split by whether its
     * descriptor appears in the shared list. For example, with a holdoff of 3600 at 12:00 only
     * rows updated before 11:00 count, and orphans A and B with shared descriptors [B] give
     * unshared [A] and shared [B].
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Instrumented("service.extractService.getOrphans")
    public IOrphanedExtracts getOrphans()
    {
        final Integer reaperHoldoff = m_app.getInt("extract.reaper.holdoff");
        // The same cutoff is passed to both DAO queries so the orphan set and the
        // shared-descriptor set describe the same time range.
        final DateTime updatedBefore = new DateTime().minusSeconds(reaperHoldoff);
        final Integer workmem = m_app.getInt("extract.reaper.workmem_in_mb");
        // Set before the queries so they run under the configured memory in this transaction.
        m_extractDao.setLocalWorkMemMB(workmem);
        final List<IExtract> orphans = convertFromEntityList(m_extractDao.getOrphans(updatedBefore.toDate()));
        final List<String> sharedDescriptors = m_extractDao.getExtractDescriptorsSharedWithOrphans(updatedBefore.toDate());

        final List<IExtract> sharedOrphans = new ArrayList<>();
        final List<IExtract> unsharedOrphans = new ArrayList<>();
        for(IExtract orphan : orphans)
        {
            // contains on a List is a linear scan, so this split costs orphans times shared
            // descriptors.
            if (sharedDescriptors.contains(orphan.getDescriptor()))
            {
                sharedOrphans.add(orphan);
            }
            else
            {
                unsharedOrphans.add(orphan);
            }
        }

        return new OrphanedExtracts(unsharedOrphans, sharedOrphans);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Object[]> getLinkedResourcesWithNullDescriptor()
    {
        // Returns the DAO's raw row arrays unchanged; their column layout is defined by the DAO
        // query.
        return m_extractDao.getLinkedResourcesWithNullDescriptor();
    }

    /**
     * Provides the descriptors of all non-orphaned extracts.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getAllNonOrphans()
    {
        return m_extractDao.getAllNonOrphans();
    }

    /**
     * Provides the non-orphaned extracts updated within the configured time window.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getRecentNonOrphans()
    {
        // If the window is not positive, fall back to the full getAllNonOrphans query
        Integer someWindow = m_app.getInt("extract.propagation.window_in_seconds");
        // A window of 600 selects rows updated after ten minutes ago. Zero or a negative value
        // returns every non-orphan instead.
        if (someWindow > 0)
        {
            final DateTime updatedAfter = new DateTime().minusSeconds(someWindow);
            return m_extractDao.getRecentNonOrphans(updatedAfter.toDate());
        }
        else
        {
            return m_extractDao.getAllNonOrphans();
        }
    }

    @Override
    public boolean deleteIfOrphan(String extractDescriptor)
    {
        // Carries no transactional annotation here. The returned flag is whatever the DAO reports
        // for this descriptor.
        return m_extractDao.deleteIfOrphan(extractDescriptor);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Instrumented("service.extractService.deleteExtract")
    public void deleteExtract(IExtract extract)
    {
        // Requires that the structural object is an ExtractEntity, otherwise a ClassCastException
        // is thrown. Merging attaches a possibly detached entity so the delete uses the id of the
        // managed copy.
        final ExtractEntity entity = (ExtractEntity)extract.getStructuralObject();
        final ExtractEntity merged = m_extractDao.merge(entity);
        m_extractDao.deleteById(merged.getId());
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getDescriptors()
    {
        return m_extractDao.getDescriptors();
    }

    @Override
    public List<IExtract> getExtractsByDescriptor(String descriptor)
    {
        // A descriptor can match several rows. An unmatched one yields an empty list rather than
        // null.
        List<ExtractEntity> extracts = m_extractDao.findByDescriptor(descriptor);
        return convertFromEntityList(extracts);
    }

    @Override
    public String extractDescriptorToPath(String descriptor)
    {
        // The flag defaults to false when the property is absent, which selects the default
        // layout.
        final boolean hostedExtractPathsEnabled = m_app.getProperty("vizqlserver.HostedHashAndDirectoryFormatEnabled", Boolean.class).orElse(false);

        if (hostedExtractPathsEnabled)
        {
            // The relative path is a fixed top-level folder joined by the platform separator to
            // the transformer's path for the descriptor. It is "hash" under the hosted format and
            // "extract" otherwise.
            return "hash" + File.separator + HostedIdToPathTransformer.folderIdToPath(descriptor);
        }
        else
        {
            return "extract" + File.separator + DefaultIdToPathTransformer.folderIdToPath(descriptor);
        }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Object[]> getAllNonOrphansPagedWithSiteInfo(int startId, int pageSize)
    {
        // Passes the paging start id and page size straight to the DAO and returns its raw rows.
        return m_extractDao.getAllNonOrphansPagedWithSiteInfo(startId, pageSize);
    }

    /**
     * Tolerates null so lookups can return null for a missing row instead of throwing.
     */
    private IExtract convertFromEntity(ExtractEntity extractEntity)
    {
        if (extractEntity == null)
        {
            return null;
        }
        return new Extract(extractEntity);
    }

    private List<IExtract> convertFromEntityList(List<ExtractEntity> entityList)
    {
        // Null or empty input yields a new empty mutable list, so callers never receive null from
        // list conversions.
        if (entityList == null || entityList.isEmpty())
        {
            return Lists.newArrayList();
        }

        return entityList.stream().map(e -> new Extract(e)).collect(Collectors.toList());
    }
}
