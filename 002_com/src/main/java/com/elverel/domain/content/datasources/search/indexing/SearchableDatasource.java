/*
 * Holds one datasource as a search-index document, as a mutable bean whose getters and setters
 * read and write one field each. Nothing is validated, and every field stays null until its setter
 * runs. The getters marked @Override satisfy ISearchableDatasource or ISearchableContentMapper.
 * The content type is a fixed literal with no backing field. getAllOwners is the only derived
 * value, built from the owner id and the project owner id.
 */
package com.elverel.domain.content.datasources.search.indexing;

import com.vallalor.voltron.types.ISearchableDatasource;
import com.elverel.domain.solr.ISearchableContentMapper;

import java.time.OffsetDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * POJO for datasources as represented in the search index.
 */
public class SearchableDatasource implements ISearchableDatasource, ISearchableContentMapper
{
    /**
     * All fields are boxed types or references, so "not set" is null rather than false or zero;
     * callers must null-check before unboxing.
     */
    private String m_containerName;
    private Long m_ownerId;
    private String m_ownerAlias;
    private String m_ownerEmail;
    private String m_ownerName;
    private String m_ownerDomain;
    /**
     * Certification group: a flag, the certifier's id, user name, display name and domain, and a
     * free-text note, each set independently, so they need not agree.
     */
    private Boolean m_isCertified;
    private Long m_certifierUserId;
    private String m_certifierUserName;
    private String m_certifierDisplayName;
    private String m_certifierDomainName;
    private String m_certificationNote;
    private String m_connectionType;
    /**
     * Extract-related fields are separate values; nothing here keeps m_hasExtracts consistent with
     * the extract times or encryption state.
     */
    private Boolean m_hasExtracts;
    /**
     * OffsetDateTime keeps the offset the value was set with; no zone conversion happens in this
     * class.
     */
    private OffsetDateTime m_extractUpdatedTime;
    private Long m_extractEncryptionState;
    private Long m_modifiedByUserId;
    private Long m_size;
    private String m_repositoryUrl;
    private String m_revision;
    private Boolean m_isConnectable;
    private Boolean m_isHierarchical;
    private Boolean m_extractCreationPending;
    /**
     * Stored as a String, unlike the Boolean flags around it.
     */
    private String m_hasAlert;
    private OffsetDateTime m_alertCreatedTime;
    private OffsetDateTime m_extractIncrementedTime;
    private OffsetDateTime m_extractRefreshedTime;
    private Boolean m_hasIncrementalExtract;
    private Boolean m_isPublished;
    private Boolean m_usingRemoteQueryAgent;
    private Long m_connectedWorkbooksCount;
    private Long m_favoritesTotal;
    private Boolean m_hasEncryptableExtracts;
    private String m_title;
    private Long m_siteId;
    /**
     * Carried with the document so it can be compared against the sync tokens the indexing side
     * tracks; this class only stores it.
     */
    private String m_syncToken;
    private Long m_id;
    private OffsetDateTime m_createdTime;
    private String m_description;
    private OffsetDateTime m_modifiedTime;
    private Long m_parentProjectId;
    /**
     * The setter stores the given list and the getter returns that same list, so later changes by
     * the caller show up in the document.
     */
    private List<String> m_tags;
    /**
     * Hit counters for several time spans; each is set on its own and nothing derives one from
     * another.
     */
    private Long m_hitsLargeSpanTotal;
    private Long m_hitsLastTwoWeeksTotal;
    private Long m_hitsMediumSpanTotal;
    private Long m_hitsSmallSpanTotal;
    private Long m_hitsTotal;
    private String m_luid;
    private String m_siteLuid;
    /**
     * Integer, unlike the other Long ids, with a setter but no getter; it is read only by
     * getAllOwners.
     */
    private Integer m_projectOwnerId;
    /**
     * Stored as given; this class applies no ordering rule to it.
     */
    private Long m_contentTypeOrder;

    /**
     * Not backed by a field or setter, so every instance reports "datasource" whatever else is
     * set.
     */
    @SuppressWarnings("unused")
    public String getContentType()
    {
        return "datasource";
    }

    public String getConnectionType()
    {
        return m_connectionType;
    }

    public void setConnectionType(String connectionType)
    {
        m_connectionType = connectionType;
    }

    /**
     * Null until setId is called; the id is a Long here even though the creator is handed Integer
     * ids.
     */
    @Override
    public Long getId()
    {
        return m_id;
    }

    public void setId(Long id)
    {
        m_id = id;
    }

    @Override
    public String getLuid()
    {
        return m_luid;
    }

    public void setLuid(String luid)
    {
        m_luid = luid;
    }

    /**
     * Holds the numeric site id, alongside the separate site LUID field; the two are set
     * independently.
     */
    @Override
    public Long getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(Long siteId)
    {
        m_siteId = siteId;
    }

    public String getSiteLuid()
    {
        return m_siteLuid;
    }

    public void setSiteLuid(String siteLuid)
    {
        m_siteLuid = siteLuid;
    }

    @Override
    public String getTitle()
    {
        return m_title;
    }

    public void setTitle(String title)
    {
        m_title = title;
    }

    public String getSyncToken()
    {
        return m_syncToken;
    }

    public void setSyncToken(String syncToken)
    {
        m_syncToken = syncToken;
    }

    @Override
    public OffsetDateTime getCreatedTime()
    {
        return m_createdTime;
    }

    public void setCreatedTime(OffsetDateTime createdTime)
    {
        m_createdTime = createdTime;
    }

    @Override
    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    @Override
    public OffsetDateTime getModifiedTime()
    {
        return m_modifiedTime;
    }

    public void setModifiedTime(OffsetDateTime modifiedTime)
    {
        m_modifiedTime = modifiedTime;
    }

    @Override
    public List<String> getTags()
    {
        return m_tags;
    }

    public void setTags(List<String> tags)
    {
        m_tags = tags;
    }

    public String getOwnerAlias()
    {
        return m_ownerAlias;
    }

    public void setOwnerAlias(String ownerAlias)
    {
        m_ownerAlias = ownerAlias;
    }

    public String getOwnerDomain()
    {
        return m_ownerDomain;
    }

    public void setOwnerDomain(String ownerDomain)
    {
        m_ownerDomain = ownerDomain;
    }

    public String getOwnerEmail()
    {
        return m_ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail)
    {
        m_ownerEmail = ownerEmail;
    }

    /**
     * Also feeds getAllOwners, which leaves it out when it is null.
     */
    @Override
    public Long getOwnerId()
    {
        return m_ownerId;
    }

    public String getOwnerName()
    {
        return m_ownerName;
    }

    public void setOwnerName(String ownerName)
    {
        m_ownerName = ownerName;
    }

    /**
     * Changing the owner id also changes what getAllOwners returns on its next call.
     */
    public void setOwnerId(Long ownerId)
    {
        m_ownerId = ownerId;
    }

    @Override
    public Long getModifiedByUserId()
    {
        return m_modifiedByUserId;
    }

    public void setModifiedByUserId(Long modifiedByUserId)
    {
        m_modifiedByUserId = modifiedByUserId;
    }

    /**
     * Size is a nullable Long; no unit or range is enforced here.
     */
    @Override
    public Long getSize()
    {
        return m_size;
    }

    public void setSize(Long size)
    {
        m_size = size;
    }

    @Override
    public String getRepositoryUrl()
    {
        return m_repositoryUrl;
    }

    public void setRepositoryUrl(String repositoryUrl)
    {
        m_repositoryUrl = repositoryUrl;
    }

    @Override
    public String getRevision()
    {
        return m_revision;
    }

    public void setRevision(String revision)
    {
        m_revision = revision;
    }

    /**
     * Boolean flags return null when unset, so callers comparing with == true or unboxing must
     * handle null.
     */
    @Override
    public Boolean getIsConnectable()
    {
        return m_isConnectable;
    }

    public void setIsConnectable(Boolean isConnectable)
    {
        m_isConnectable = isConnectable;
    }

    @Override
    public Boolean getIsHierarchical()
    {
        return m_isHierarchical;
    }

    public void setIsHierarchical(Boolean isHierarchical)
    {
        m_isHierarchical = isHierarchical;
    }

    @Override
    public Boolean getIsPublished()
    {
        return m_isPublished;
    }

    public void setIsPublished(Boolean isPublished)
    {
        m_isPublished = isPublished;
    }

    @Override
    public Boolean getUsingRemoteQueryAgent()
    {
        return m_usingRemoteQueryAgent;
    }

    public void setUsingRemoteQueryAgent(Boolean usingRemoteQueryAgent)
    {
        m_usingRemoteQueryAgent = usingRemoteQueryAgent;
    }

    /**
     * Counts such as favorites and connected workbooks are plain stored numbers; nothing here
     * keeps them non-negative.
     */
    @Override
    public Long getFavoritesTotal()
    {
        return m_favoritesTotal;
    }

    public void setFavoritesTotal(Long favoritesTotal)
    {
        m_favoritesTotal = favoritesTotal;
    }

    @Override
    public Long getConnectedWorkbooksCount()
    {
        return m_connectedWorkbooksCount;
    }

    public void setConnectedWorkbooksCount(Long connectedWorkbooksCount)
    {
        m_connectedWorkbooksCount = connectedWorkbooksCount;
    }

    @Override
    public Boolean getExtractCreationPending()
    {
        return m_extractCreationPending;
    }

    public void setExtractCreationPending(Boolean extractCreationPending)
    {
        m_extractCreationPending = extractCreationPending;
    }

    @Override
    public OffsetDateTime getExtractIncrementedTime()
    {
        return m_extractIncrementedTime;
    }

    public void setExtractIncrementedTime(OffsetDateTime extractIncrementedTime)
    {
        m_extractIncrementedTime = extractIncrementedTime;
    }

    @Override
    public OffsetDateTime getExtractRefreshedTime()
    {
        return m_extractRefreshedTime;
    }

    public void setExtractRefreshedTime(OffsetDateTime extractRefreshedTime)
    {
        m_extractRefreshedTime = extractRefreshedTime;
    }

    @Override
    public Boolean getHasIncrementalExtract()
    {
        return m_hasIncrementalExtract;
    }

    public void setHasIncrementalExtract(Boolean hasIncrementalExtract)
    {
        m_hasIncrementalExtract = hasIncrementalExtract;
    }

    @Override
    public Boolean getHasEncryptableExtracts()
    {
        return m_hasEncryptableExtracts;
    }

    public void setHasEncryptableExtracts(Boolean hasEncryptableExtracts)
    {
        m_hasEncryptableExtracts = hasEncryptableExtracts;
    }

    @Override
    public Boolean getHasExtracts()
    {
        return m_hasExtracts;
    }

    public void setHasExtracts(Boolean hasExtracts)
    {
        m_hasExtracts = hasExtracts;
    }

    /**
     * Like the other extract times, this may be null while m_hasExtracts is true, since the fields
     * are set separately.
     */
    @Override
    public OffsetDateTime getExtractUpdatedTime()
    {
        return m_extractUpdatedTime;
    }

    public void setExtractUpdatedTime(OffsetDateTime extractUpdatedTime)
    {
        m_extractUpdatedTime = extractUpdatedTime;
    }

    @Override
    public Long getExtractEncryptionState()
    {
        return m_extractEncryptionState;
    }

    public void setExtractEncryptionState(Long extractEncryptionState)
    {
        m_extractEncryptionState = extractEncryptionState;
    }

    public Long getHitsTotal()
    {
        return m_hitsTotal;
    }

    public void setHitsTotal(Long hitsTotal)
    {
        m_hitsTotal = hitsTotal;
    }

    public Long getHitsLargeSpanTotal()
    {
        return m_hitsLargeSpanTotal;
    }

    public void setHitsLargeSpanTotal(Long hitsLargeSpanTotal)
    {
        m_hitsLargeSpanTotal = hitsLargeSpanTotal;
    }

    public Long getHitsMediumSpanTotal()
    {
        return m_hitsMediumSpanTotal;
    }

    public void setHitsMediumSpanTotal(Long hitsMediumSpanTotal)
    {
        m_hitsMediumSpanTotal = hitsMediumSpanTotal;
    }

    public Long getHitsSmallSpanTotal()
    {
        return m_hitsSmallSpanTotal;
    }

    public void setHitsSmallSpanTotal(Long hitsSmallSpanTotal)
    {
        m_hitsSmallSpanTotal = hitsSmallSpanTotal;
    }

    public Long getHitsLastTwoWeeksTotal()
    {
        return m_hitsLastTwoWeeksTotal;
    }

    public void setHitsLastTwoWeeksTotal(Long hitsLastTwoWeeksTotal)
    {
        m_hitsLastTwoWeeksTotal = hitsLastTwoWeeksTotal;
    }

    public Long getParentProjectId()
    {
        return m_parentProjectId;
    }

    public void setParentProjectId(Long parentProjectId)
    {
        m_parentProjectId = parentProjectId;
    }

    @Override
    public String getContainerName()
    {
        return m_containerName;
    }

    public void setContainerName(String containerName)
    {
        m_containerName = containerName;
    }

    /**
     * Returns the String form held in m_hasAlert, not a Boolean.
     */
    @Override
    public String getHasAlert()
    {
        return m_hasAlert;
    }

    public void setHasAlert(String hasAlert)
    {
        m_hasAlert = hasAlert;
    }

    @Override
    public OffsetDateTime getAlertCreatedTime()
    {
        return m_alertCreatedTime;
    }

    public void setAlertCreatedTime(OffsetDateTime alertCreatedTime)
    {
        m_alertCreatedTime = alertCreatedTime;
    }

    @Override
    public Boolean getIsCertified()
    {
        return m_isCertified;
    }

    /**
     * Same plain assignment as the other setters; the this. prefix changes nothing.
     */
    public void setIsCertified(Boolean isCertified)
    {
        this.m_isCertified = isCertified;
    }

    @Override
    public Long getCertifierUserId()
    {
        return m_certifierUserId;
    }

    public void setCertifierUserId(Long certifierUserId)
    {
        m_certifierUserId = certifierUserId;
    }

    public String getCertifierUserName()
    {
        return m_certifierUserName;
    }

    public void setCertifierUserName(String certifierUserName)
    {
        m_certifierUserName = certifierUserName;
    }

    @Override
    public String getCertifierDisplayName()
    {
        return m_certifierDisplayName;
    }

    public void setCertifierDisplayName(String certifierDisplayName)
    {
        m_certifierDisplayName = certifierDisplayName;
    }

    public String getCertifierDomainName()
    {
        return m_certifierDomainName;
    }

    public void setCertifierDomainName(String certifierDomainName)
    {
        m_certifierDomainName = certifierDomainName;
    }

    @Override
    public String getCertificationNote()
    {
        return m_certificationNote;
    }

    public void setCertificationNote(String certificationNote)
    {
        m_certificationNote = certificationNote;
    }

    /**
     * The only way to set the project owner, which then shows up only through getAllOwners.
     */
    public void setProjectOwnerId(Integer projectOwnerId)
    {
        m_projectOwnerId = projectOwnerId;
    }

    public Long getContentTypeOrder()
    {
        return m_contentTypeOrder;
    }

    public void setContentTypeOrder(Long contentTypeOrder)
    {
        m_contentTypeOrder = contentTypeOrder;
    }

    /**
     * Builds a fresh set on each call. An owner of 42 and a project owner of 7 give {42, 7} in no
     * set order. An owner and project owner both of 42 give {42}. If both are null, the result is
     * an empty set, never null.
     */
    public Set<Long> getAllOwners()
    {
        Set<Long> owners = new HashSet<>();
        if (m_ownerId != null)
        {
            owners.add(m_ownerId);
        }
        if (m_projectOwnerId != null)
        {
            // The Integer project owner is widened to Long, so an owner of 42L and a project owner
            // of 42 compare equal and merge into one entry.
            owners.add(Long.valueOf(m_projectOwnerId));
        }
        return owners;
    }
}
