/*
 * Maps one row of container_service.container_contents through JPA, linking a content item to a
 * container and a site and recording its type, name, size in bytes and a name-uniqueness flag.
 * Hibernate fills the fields directly when it loads a row. Callers build new rows through the full
 * constructor and then read or change them through the accessors.
 */
package com.elverel.domain.containerservice.entity;

import com.elverel.domain.containerservice.ContentType;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * ContainerContentEntity contains information about a content item of a container from the Container Service's database table.
 */
@Entity
@Table(name = "container_contents", schema = "container_service")
public class ContainerContentEntity implements Serializable {

    /**
     * Null until the entity is persisted; the id is then drawn from the container_contents_id_seq
     * sequence, which is why the constructor leaves it unset.
     */
    @Id
    @SequenceGenerator(name="ContainerContentIdGenerator", sequenceName = "container_service.container_contents_id_seq")
    @GeneratedValue(generator="ContainerContentIdGenerator")
    @Column(name = "id")
    private Integer m_id;

    /**
     * The pg-uuid Hibernate type maps this and the other UUID fields to a PostgreSQL uuid column
     * rather than to a string or binary column.
     */
    @Type(type = "pg-uuid")
    @Column(name = "container_luid")
    private UUID m_containerLuid;

    @Type(type = "pg-uuid")
    @Column(name = "content_luid")
    private UUID m_contentLuid;

    /**
     * Stored as the ContentType's dbName string through ContentTypeConverter, which calls
     * getDbName when writing and ContentType.fromString when reading.
     */
    @Column(name = "content_type")
    @Convert(converter = ContentTypeConverter.class)
    protected ContentType m_contentType;

    @Type(type = "pg-uuid")
    @Column(name = "site_luid")
    private UUID m_siteLuid;

    @Column(name = "name")
    private String m_name;

    /**
     * Primitive, so an instance built with the no-arg constructor starts as false.
     */
    @Column(name = "requires_name_uniqueness")
    private boolean m_requiresNameUniqueness;

    /**
     * Primitive long, so an instance built with the no-arg constructor starts at 0.
     */
    @Column(name = "size_in_bytes")
    private long m_sizeInBytes;

    /**
     * JPA needs this no-argument constructor to instantiate the rows it loads.
     */
    public ContainerContentEntity() {}

    public ContainerContentEntity(UUID containerLuid, UUID contentLuid, ContentType contentType, UUID siteLuid,
                                  String name, boolean requiresNameUniqueness, long sizeInBytes) {
        m_containerLuid = containerLuid;
        m_contentLuid = contentLuid;
        m_contentType = contentType;
        m_siteLuid = siteLuid;
        m_name = name;
        m_requiresNameUniqueness = requiresNameUniqueness;
        m_sizeInBytes = sizeInBytes;
    }

    public Integer getId() {
        return m_id;
    }

    /**
     * Takes a primitive int although the field is an Integer, so this setter cannot reset the id
     * to null.
     */
    public void setId(int id) {
        this.m_id = id;
    }

    public UUID getContainerLuid() {
        return m_containerLuid;
    }

    public void setContainerLuid(UUID containerLuid) {
        this.m_containerLuid = containerLuid;
    }

    public UUID getContentLuid() {
        return m_contentLuid;
    }

    public void setContentLuid(UUID m_contentLuid) {
        this.m_contentLuid = m_contentLuid;
    }

    public ContentType getContentType() {
        return m_contentType;
    }

    public void setContentType(ContentType m_contentType) {
        this.m_contentType = m_contentType;
    }

    public UUID getSiteLuid() {
        return m_siteLuid;
    }

    public void setSiteLuid(UUID siteLuid) {
        this.m_siteLuid = siteLuid;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String m_name) {
        this.m_name = m_name;
    }

    public void setRequiresNameUniqueness(boolean m_requiresNameUniqueness) {
        this.m_requiresNameUniqueness = m_requiresNameUniqueness;
    }

    public boolean getRequiresNameUniqueness() {
        return this.m_requiresNameUniqueness;
    }

    public long getSizeInBytes() {
        return m_sizeInBytes;
    }

    public void setSizeInBytes(long sizeInBytes) {
        this.m_sizeInBytes = sizeInBytes;
    }
}
