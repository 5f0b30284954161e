/*
 * JPA entity for one row of workbook_versions, which records a published version of a workbook:
 * its number, publisher, publish time, size, content key, storage type and publish metadata. The
 * main constructor copies the site, owner and publish time from the given Workbook. Metadata is
 * held only as a JSON string. One shared ObjectMapper writes it, and getPublishMetadataParsed
 * parses it again on each call. getViewIds and isUnpublished build on that parse, and any JSON
 * failure surfaces as a TableauRuntimeException.
 */
package com.elverel.domain.content.workbooks.entity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.domain.content.publishing.SheetMetadata;
import com.elverel.domain.content.publishing.WorkbookVersionPublishMetadata;
import com.elverel.domain.content.workbooks.IWorkbookVersion;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.BooleanUtils;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DynamicInsert and DynamicUpdate make Hibernate list only non-null columns on insert and only
 * changed columns on update, so a field left null lets the column's database default apply.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "workbook_versions")
public class WorkbookVersion implements Serializable, IWorkbookVersion
{
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookVersion.class);

    /**
     * One mapper is shared by all instances for writing and reading metadata. It keeps Jackson's
     * defaults, so a stored JSON property that the metadata class does not declare makes parsing
     * fail.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    /**
     * These fields carry no annotations; the mapping sits on the getters, so JPA uses property
     * access and moves state through the getter and setter pairs, and renaming one of them changes
     * the mapping.
     */
    Integer m_id;
    Integer m_siteId;
    Workbook m_workbook;
    Integer m_publisherId;
    Integer m_versionNumber;
    Date m_publishedAt;
    Long m_size;
    String m_contentKey;
    String m_sosType;
    String m_publishMetadata;
    Boolean m_revisionFileReduced;

    /**
     * Required by JPA to build instances when loading rows; every field starts null.
     */
    public WorkbookVersion()
    {
    }

    /**
     * Builds an unsaved version whose id stays null until it is persisted. The workbook must be
     * non-null because its site id is read first, and the workbook's owner becomes the publisher.
     */
    public WorkbookVersion(
            Workbook workbook,
            int versionNumber,
            String contentKey,
            long sizeOnDisk,
            WorkbookVersionPublishMetadata metadata)
    {
        m_siteId = workbook.getSiteId();
        m_workbook = workbook;
        m_publisherId = workbook.getOwnerId();
        m_versionNumber = versionNumber;
        m_publishedAt = getLastPublishedAtFromWorkbook(workbook);
        m_size = sizeOnDisk;
        m_contentKey = contentKey;

        try
        {
            // Null metadata is stored as a null column, which getPublishMetadataParsed later
            // reports as an empty Optional.
            m_publishMetadata = (metadata == null) ? null : JSON_MAPPER.writeValueAsString(metadata);
        }
        catch (IOException e)
        {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(1000054077),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    e);
        }
    }

    /**
     * Falls back to the workbook's update time when no last published time is stored, and logs at
     * info level when it does.
     */
    private static Date getLastPublishedAtFromWorkbook(Workbook workbook)
    {
        Date val = workbook.getLastPublishedAt();
        if (val != null)
        {
            return val;
        }
        else
        {
            LOGGER.info("No last published time saved for workbook " +
                    "[" + workbook.getId() + "], using updatedAt time.");
            return workbook.getUpdatedAt();
        }
    }

    @Id
    @SequenceGenerator(name = "WorkbookVersionGen", sequenceName = "workbook_versions_id_seq")
    @GeneratedValue(generator = "WorkbookVersionGen")
    public Integer getId()
    {
        return m_id;
    }

    public void setId(Integer id)
    {
        m_id = id;
    }

    @Override
    @Column(name = "site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }

    /**
     * Not stored; it reads the linked workbook's id, so it throws a NullPointerException when no
     * workbook is set.
     */
    @Override
    @Transient
    public Integer getContentId()
    {
        return getWorkbook().getId();
    }

    public void setSiteId(int siteId)
    {
        m_siteId = siteId;
    }

    /**
     * The relation is non-optional and the join column is non-nullable, so persisting a version
     * without a workbook fails.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "workbook_id", nullable = false)
    public Workbook getWorkbook()
    {
        return m_workbook;
    }

    public void setWorkbook(Workbook workbook)
    {
        m_workbook = workbook;
    }

    @Column(name = "publisher_id")
    public Integer getPublisherId()
    {
        return m_publisherId;
    }

    public void setPublisherId(Integer publisherId)
    {
        m_publisherId = publisherId;
    }

    @Override
    @Column(name = "version_number")
    public Integer getVersionNumber()
    {
        return m_versionNumber;
    }

    public void setVersionNumber(Integer versionNumber)
    {
        m_versionNumber = versionNumber;
    }

    @Column(name = "published_at")
    public Date getPublishedAt()
    {
        return m_publishedAt;
    }

    public void setPublishedAt(Date publishedAt)
    {
        m_publishedAt = publishedAt;
    }

    @Column(name = "size")
    public Long getSize()
    {
        return m_size;
    }

    public void setSize(Long size)
    {
        m_size = size;
    }

    @Override
    @Column(name = "content_key")
    public String getContentKey()
    {
        return m_contentKey;
    }

    /**
     * True whenever the content key is null. The constructor stores the given key as is, so a
     * version built with a null key already counts as deleted.
     */
    @Transient
    public boolean isContentDeleted()
    {
        return m_contentKey == null;
    }

    @Transient
    public boolean isCurrentVersion()
    {
        return false;
    }

    public void setContentKey(String contentKey)
    {
        m_contentKey = contentKey;
    }

    @Column(name = "publish_metadata")
    public String getPublishMetadata()
    {
        return m_publishMetadata;
    }

    public void setPublishMetadata(String publishMetadata)
    {
        m_publishMetadata = publishMetadata;
    }

    /**
     * Overwrites the stored JSON with the serialized metadata, or clears it when the metadata is
     * null, using the same shared mapper the parsed getter reads with.
     */
    public void setPublishMetadataParsed(WorkbookVersionPublishMetadata metadata)
    {
        try
        {
            m_publishMetadata = metadata == null ? null : JSON_MAPPER.writeValueAsString(metadata);
        }
        catch (IOException e)
        {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(1411139029),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    e);
        }
    }

    @Override
    @Column(name = "sos_type")
    public String getSosType()
    {
        return m_sosType;
    }

    public void setSosType(String sosType)
    {
        m_sosType = sosType;
    }

    @Column(name = "is_revision_file_reduced")
    public Boolean isRevisionFileReduced()
    {
        return m_revisionFileReduced;
    }

    public void setRevisionFileReduced(Boolean revisionReduced)
    {
        m_revisionFileReduced = revisionReduced;
    }

    /**
     * Parses on every call, with no caching. Only a null column yields empty; malformed JSON
     * throws instead, so getViewIds and isUnpublished throw too.
     */
    @Transient
    public Optional<WorkbookVersionPublishMetadata> getPublishMetadataParsed()
    {
        String str = getPublishMetadata();
        if (str == null)
        {
            return Optional.empty();
        }

        try
        {
            return Optional.of(JSON_MAPPER.readValue(str, WorkbookVersionPublishMetadata.class));
        }
        catch (IOException e)
        {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(-108414921),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    e);
        }
    }

    /**
     * Returns the sheet ids in the order of the published sheet list; with no stored metadata it
     * returns an immutable empty list.
     */
    @Transient
    public List<String> getViewIds()
    {
        return getPublishMetadataParsed()
                .map(
                        publishMetadata ->
                                publishMetadata.getPublishedSheetMetadatas().stream()
                                            .map(SheetMetadata::getSheetId)
                                            .collect(Collectors.toList()))
                .orElse(Collections.emptyList());
    }

    /**
     * Three-valued result: null when the sos type is null, otherwise true if the type is
     * workbook_reduced or the flag is TRUE. For example, any other type with a null flag gives
     * false and with a TRUE flag gives true, while a null type gives null even when the flag is
     * TRUE.
     */
    @Transient
    public Boolean isContentReduced()
    {
        if (m_sosType == null) return null;
        return m_sosType.equals("workbook_reduced")
                || BooleanUtils.isTrue(m_revisionFileReduced);
    }

    /**
     * False when no metadata is stored; otherwise the parsed metadata decides for the given view
     * id.
     */
    public boolean isUnpublished(String viewId)
    {
        Optional<WorkbookVersionPublishMetadata> metadata = getPublishMetadataParsed();

        return metadata.map(m -> m.isUnpublished(viewId)).orElse(false);
    }
}
