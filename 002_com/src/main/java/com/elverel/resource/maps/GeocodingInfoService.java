package com.elverel.resource.maps;

import com.google.common.base.Preconditions;
import com.elverel.domain.hyper.HyperDatabaseKind;
import com.elverel.domain.hyper.IHyperDatabase;
import com.elverel.domain.hyper.IHyperDatabaseService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.resource.maps.dao.CustomGeocodingDaoJpa;
import com.elverel.resource.maps.dao.GlobalGeocodingDaoJpa;
import com.elverel.resource.usage.IResourceUsageEntry;
import com.elverel.resource.usage.IResourceUsageService;
import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps track of the geocoding databases: the global ones, shared by every site, and the custom
 * ones that workbooks carry, which are held through resource_usage rows of the workbook.
 */
@Component
public class GeocodingInfoService implements IGeocodingInfoService
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(GeocodingInfoService.class);

    /**
     * The resource types under which a workbook holds its custom geocoding database.
     */
    private static final List<ResourceType> CUSTOM_GEOCODING_TYPES =
            Arrays.asList(ResourceType.Geocoding, ResourceType.GeocodingHyper);

    private final CustomGeocodingDaoJpa m_customGeocodingDao;
    private final GlobalGeocodingDaoJpa m_globalGeocodingDao;
    private final IResourceUsageService m_resourceUsageService;
    private final IHyperDatabaseService m_hyperDatabaseService;
    private final GeocodingStorageUtil m_storageUtil;

    @Autowired
    public GeocodingInfoService(CustomGeocodingDaoJpa customGeocodingDao,
                                GlobalGeocodingDaoJpa globalGeocodingDao,
                                IResourceUsageService resourceUsageService,
                                IHyperDatabaseService hyperDatabaseService,
                                GeocodingStorageUtil storageUtil)
    {
        m_customGeocodingDao = customGeocodingDao;
        m_globalGeocodingDao = globalGeocodingDao;
        m_resourceUsageService = resourceUsageService;
        m_hyperDatabaseService = hyperDatabaseService;
        m_storageUtil = storageUtil;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteEmbeddedHyperGeocodingUsageEntry(int workbookId)
    {
        m_resourceUsageService.deleteEntries(ResourceHolderType.Workbook, workbookId, ResourceType.EmbeddedHyperGeocoding);
    }

    /**
     * Publishes the geocoding database file as a Hyper database of the site.
     */
    @Override
    public ICustomGeocodingDescriptor publishCustomEntry(int siteId, Path geocodingFolder)
    {
        IHyperDatabase database = m_hyperDatabaseService.publishDatabase(siteId, geocodingFolder, HyperDatabaseKind.GEOCODING);
        return new CustomGeocodingHyperDescriptor(database);
    }

    /**
     * @return the custom geocoding database the workbook holds, or null if it holds none.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ICustomGeocodingDescriptor getWorkbookEntry(int workbookId)
    {
        List<IResourceUsageEntry> entries =
                m_resourceUsageService.getEntriesByResourceTypes(ResourceHolderType.Workbook, workbookId, CUSTOM_GEOCODING_TYPES);
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        if (entries.size() > 1) {
            S_LOGGER.warn("workbook {} holds {} geocoding entries; using the first", workbookId, entries.size());
        }
        IResourceUsageEntry entry = entries.get(0);
        if (entry.getResourceType() == ResourceType.GeocodingHyper) {
            IHyperDatabase database = m_hyperDatabaseService.findById(entry.getResourceId());
            return database == null ? null : new CustomGeocodingHyperDescriptor(database);
        }
        return m_customGeocodingDao.findEntryBySosId(entry.getResourceName());
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ICustomGeocodingDescriptor findCustomEntryByName(ResourceType resourceType, String sosid)
    {
        switch (resourceType) {
            case Geocoding:
                return m_customGeocodingDao.findEntryBySosId(sosid);
            case GeocodingHyper:
                IHyperDatabase database = m_hyperDatabaseService.findByName(sosid);
                return database == null ? null : new CustomGeocodingHyperDescriptor(database);
            default:
                throw new IllegalArgumentException("not a custom geocoding resource type: " + resourceType);
        }
    }

    /**
     * Makes the named custom geocoding database the one the workbook holds, replacing any it held
     * before.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void associateEntryWithWorkbook(IAuthenticatedUser user, int geocodingId, ResourceType resourceType, String sosid, long size)
    {
        // The id passed here is the id of the workbook that holds the database.
        final int workbookId = geocodingId;
        ICustomGeocodingDescriptor descriptor = findCustomEntryByName(resourceType, sosid);
        Preconditions.checkState(descriptor != null, "no %s entry named %s", resourceType, sosid);
        if (descriptor.getSize() != null && descriptor.getSize() != size) {
            S_LOGGER.warn("geocoding {} is recorded with size {}, associated with size {}", sosid, descriptor.getSize(), size);
        }

        dissociateEntries(workbookId);
        m_resourceUsageService.createEntry(user, ResourceHolderType.Workbook, workbookId,
                descriptor.getResourceType(), descriptor.getId(), descriptor.getSosId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void dissociateEntries(int workbookId)
    {
        m_resourceUsageService.deleteEntries(ResourceHolderType.Workbook, workbookId, CUSTOM_GEOCODING_TYPES);
    }

    /**
     * Hyper databases are deleted at once when nothing holds them; legacy geocoding entries are
     * left to the reaper, which deletes them once they are unused and past their grace period.
     */
    @Override
    public void deleteEntryIfUnused(ICustomGeocodingDescriptor customGeocoding)
    {
        if (customGeocoding instanceof CustomGeocodingHyperDescriptor) {
            m_hyperDatabaseService.deleteDatabaseIfUnused(((CustomGeocodingHyperDescriptor) customGeocoding).getHyperDatabase());
        } else if (customGeocoding != null) {
            S_LOGGER.debug("geocoding {} is left to the reaper", customGeocoding.getSosId());
        }
    }

    @Override
    public void releaseGlobalEntry(int geocodingId)
    {
        m_globalGeocodingDao.setActive(geocodingId, false);
    }

    @Override
    public List<IGlobalGeocodingDescriptor> getActiveGlobalEntries()
    {
        return new ArrayList<>(m_globalGeocodingDao.getAllActiveEntries());
    }

    /**
     * Stores the global geocoding database file and records it as the active entry of the given
     * version.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IGlobalGeocodingDescriptor uploadGlobalDatabase(Path databasePath, String version)
    {
        long size = m_storageUtil.getSizeFromPath(databasePath);
        String sosId = m_storageUtil.uploadGlobalDatabase(databasePath);
        return m_globalGeocodingDao.createEntry(GeocodingConstants.STORAGE_TYPE_FOLDER, sosId, version, size);
    }

    public List<String> getAllGlobalGeocodingSosIds()
    {
        return m_globalGeocodingDao.getAllSosIds(GeocodingConstants.STORAGE_TYPE_FOLDER);
    }

    /**
     * Deletes the inactive global entries.
     *
     * @return the sos ids of the deleted entries.
     */
    public List<String> reapUnusedGlobalDatabases()
    {
        return m_globalGeocodingDao.reapUnusedDatabases(GeocodingConstants.STORAGE_TYPE_FOLDER);
    }

    public List<SosItemIdentifier> getAllCustomGeocodingSosIds()
    {
        return m_customGeocodingDao.getAllSosIds();
    }

    /**
     * Deletes the custom entries that nothing holds.
     *
     * @return the identifiers of the deleted entries.
     */
    public List<SosItemIdentifier> reapUnusedCustomDatabases()
    {
        return m_customGeocodingDao.reapUnusedDatabases();
    }
}
