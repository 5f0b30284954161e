package com.elverel.domain.containerservice.entity;

import com.elverel.domain.containerservice.ContainerType;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * ContainerEntity contains information about a container from the Container Service's database table.
 */
@Entity
@Table(name = "containers", schema = "container_service")
public class ContainerEntity implements Serializable {

    /**
     * Null until persisted. The container_service.containers_id_seq sequence fills it on insert.
     */
    @Id
    @SequenceGenerator(name="ContainerIdGenerator", sequenceName = "container_service.containers_id_seq")
    @GeneratedValue(generator="ContainerIdGenerator")
    @Column(name = "id")
    private Integer m_id;

    @Type(type = "pg-uuid")
    @Column(name = "luid")
    private UUID m_luid;

    @Column(name = "name")
    private String m_name;

    @Type(type = "pg-uuid")
    @Column(name = "site_luid")
    private UUID m_siteLuid;

    @Type(type = "pg-uuid")
    @Column(name = "owner_luid")
    private UUID m_ownerLuid;

    @Column(name = "description")
    private String m_description;

    @Column(name = "container_type")
    @Convert(converter = ContainerTypeConverter.class)
    private ContainerType m_containerType;

    /**
     * TIMESTAMP keeps the time of day, not just the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date m_createdAt;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_at")
    private Date m_updatedAt;

    /**
     * Leaves luid and both timestamps null; JPA fills them when loading a row.
     */
    public ContainerEntity() {}

    /**
     * Construct a ContainerEntity with the provided parameters.
     * A luid is generated for the Container and createdAt and updatedAt value are set to the current time.
     * @param ownerLuid The Luid of the Tableau User that owns the Container
     * @param siteLuid  The Luid of the Tableau Site the User belongs to
     * @param containerType The ContainerType for the Container
     * @param name The name of the Container
     * @param description  The description of the Container
     */
    public ContainerEntity(UUID ownerLuid, UUID siteLuid, ContainerType containerType, String name, String description) {
        m_ownerLuid = ownerLuid;
        m_containerType = containerType;
        m_siteLuid = siteLuid;
        m_name = name;
        m_description = description;
        // Each call makes a fresh random luid, so two entities built from the same arguments get
        // different luids.
        m_luid = UUID.randomUUID();
        // Two separate Date objects, so createdAt and updatedAt may differ by a millisecond and
        // never share one mutable instance.
        m_createdAt = new Date();
        m_updatedAt = new Date();
    }

    public Integer getId() {
        return m_id;
    }

    /**
     * The int parameter means the id cannot be set back to null here.
     */
    public void setId(int m_id) {
        this.m_id = m_id;
    }

    public UUID getLuid() {
        return m_luid;
    }

    public void setLuid(UUID luid) {
        m_luid = luid;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public UUID getSiteLuid() {
        return m_siteLuid;
    }

    public void setSiteLuid(UUID m_siteLuid) {
        this.m_siteLuid = m_siteLuid;
    }

    public UUID getOwnerLuid() {
        return m_ownerLuid;
    }

    public void setOwnerLuid(UUID m_ownerLuid) {
        this.m_ownerLuid = m_ownerLuid;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String m_description) {
        this.m_description = m_description;
    }

    public ContainerType getContainerType() {
        return m_containerType;
    }

    public void setContainerType(ContainerType m_containerType) {
        this.m_containerType = m_containerType;
    }

    public Date getCreatedAt() {
        return m_createdAt;
    }

    /**
     * Stores the given Date reference, so later changes to that Date show in the entity.
     */
    public void setCreatedAt(Date createdAt) {
        this.m_createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return m_updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.m_updatedAt = updatedAt;
    }
}
