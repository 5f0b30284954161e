/*
 * Maps one row of resource_usage, which records that a holder, given by a type code and id, uses a
 * resource, given by a type code, id and name, on a site. Mapping annotations sit on the getters,
 * so the JPA provider reads and writes through getter/setter pairs. DynamicInsert puts only
 * non-null columns in inserts, and DynamicUpdate puts only changed columns in updates.
 */
package com.elverel.resource.usage.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * The persistent entity for the resource usage 
 * across the system
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "resource_usage")
public class ResourceUsageEntity extends BaseEntity implements Serializable {
    
    private Integer m_id;
    /**
     * Wrapper types let each column hold null, which is the state the no-argument constructor
     * leaves.
     */
    private Short m_resourceHolderType;
    private Integer m_resourceHolderId;
    private Short m_resourceType;
    private Integer m_resourceId;
    private String m_resourceName;
    private Integer m_siteId;

    /**
     * The JPA provider needs this constructor to build instances when loading rows.
     */
    public ResourceUsageEntity() {
    }
    
    /**
     * Takes primitives, so none of the six values can be null; they are autoboxed and the id stays
     * null until persist.
     */
    public ResourceUsageEntity(int siteId, short resourceHolderType, int resourceHolderId, 
                               short resourceType, int resourceId, String resourceName) {
        m_siteId = siteId;
        m_resourceHolderType = resourceHolderType;
        m_resourceHolderId = resourceHolderId;
        m_resourceType = resourceType;
        m_resourceId = resourceId;
        m_resourceName = resourceName;
    }
    
    /**
     * Entity id.
     * @return Entity id.
     */
    @Id
    @SequenceGenerator(name = "resourceUsageGen", sequenceName = "resource_usage_id_seq")
    @GeneratedValue(generator = "resourceUsageGen")
    public Integer getId() {
        // Because @Id is on this getter, the provider uses property access throughout. The id is
        // drawn from resource_usage_id_seq through the resourceUsageGen generator when the entity
        // is persisted.
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }    
    
    /**
     * Resource holder type.
     * @return Resource holder type code.
     */
    @Column(name = "resource_holder_type")
    public Short getResourceHolderType() {
        return m_resourceHolderType;
    }

    /**
     * Under DynamicUpdate, resource_holder_type appears in an UPDATE only when this value has
     * changed.
     */
    public void setResourceHolderType(Short resourceHolderType) {
        m_resourceHolderType = resourceHolderType;
    }
    
    /**
     * Resource holder id.
     * @return Resource holder id.
     */
    @Column(name = "resource_holder_id")
    public Integer getResourceHolderId() {
        return m_resourceHolderId;
    }

    public void setResourceHolderId(Integer resourceHolderId) {
        m_resourceHolderId = resourceHolderId;
    }     
    
    /**
     * Resource type.
     * @return resource type code.
     */
    @Column(name = "resource_type")
    public Short getResourceType() {
        return m_resourceType;
    }

    public void setResourceType(Short resourceType) {
        m_resourceType = resourceType;
    }    
    
    /**
     * Resource Id.
     * @return resource id.
     */
    @Column(name = "resource_id")    
    public Integer getResourceId() {
        return m_resourceId;
    }

    public void setResourceId(Integer resourceId) {
        m_resourceId = resourceId;
    }     
    
    /**
     * Resource name.
     * @return resource name.
     */
    @Column(name = "resource_name")     
    public String getResourceName() {
        return m_resourceName;
    }

    public void setResourceName(String resourceName) {
        m_resourceName = resourceName;
    }
   
    /**
     * Unique ID of the site of this resource.
     * @return site id.
     */
    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    /**
     * A null site id is left out of the INSERT column list because of DynamicInsert.
     */
    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }    
 
}
