/*
 * Maps one shared_views row, which carries a guid, parent, base view, creator and site ids, a
 * content URL, image state and access times, and links to one BigText. Lifecycle callbacks keep
 * createdAt and updatedAt: persisting sets both, and each later flushed update moves updatedAt
 * only. The BigText link cascades only persist, so saving a new SharedView also inserts a new
 * BigText that has been set on it. @DynamicInsert and @DynamicUpdate make Hibernate write only
 * non-null columns on insert and only changed columns on update.
 */
package com.elverel.domain.publicservice.sharedview.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "shared_views")
public class SharedView implements Serializable {

    protected String m_guid;
    protected Integer m_parentId;
    protected Integer m_baseViewId;
    protected Integer m_creatorId;
    protected BigText m_bigText;
    protected Integer m_id;
    protected Integer m_siteId;
    protected String m_primaryContentUrl;
    protected boolean m_imageGenerated;
    protected Date m_staticImageUpdatedAt;
    protected Date m_accessedAt;
    protected Date m_createdAt;
    protected Date m_updatedAt;
    protected String m_shareMethod;

    public SharedView() {
    }

    /**
     * Creates an instance carrying only an id; every other field stays at its default.
     */
    public SharedView(Integer id) {
        m_id = id;
    }
    
    /**
     * One Date object feeds both fields, so on insert createdAt and updatedAt are exactly equal.
     * Any value set earlier through setCreatedAt or setUpdatedAt is overwritten here.
     */
    @PrePersist
    protected void onCreate() {
        Date now = new Date();
        m_createdAt = now;
        m_updatedAt = now;
    }

    /**
     * Only updatedAt moves on update; createdAt keeps its insert time.
     */
    @PreUpdate
    protected void onUpdate() {
        m_updatedAt = new Date();
    }

    /**
     * The id comes from the shared_views_id_seq sequence when the entity is persisted.
     */
    @Id
    @SequenceGenerator(name = "sharedViewGen", sequenceName = "shared_views_id_seq")
    @GeneratedValue(generator = "sharedViewGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    public String getGuid() {
        return m_guid;
    }

    public void setGuid(String guid) {
        m_guid = guid;
    }

    @Column(name = "parent_id")
    public Integer getParentId() {
        return m_parentId;
    }

    public void setParentId(Integer parentId) {
        this.m_parentId = parentId;
    }
    
    @Column(name = "base_view_id")
    public Integer getBaseViewId() {
        return m_baseViewId;
    }

    public void setBaseViewId(Integer baseViewId) {
        this.m_baseViewId = baseViewId;
    }
    
    @Column(name = "creator_id")
    public Integer getCreatorId() {
        return m_creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        this.m_creatorId = creatorId;
    }

    /**
     * Only PERSIST cascades: merging or removing a SharedView does not merge or remove its
     * BigText, which has to be handled on its own. The foreign key is big_text_id in shared_views.
     */
    @OneToOne(cascade = { CascadeType.PERSIST })
    @JoinColumn(name = "big_text_id")
    public BigText getBigText() {
        return m_bigText;
    }

    public void setBigText(BigText bigText) {
        this.m_bigText = bigText;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        this.m_siteId = siteId;
    }
    
    @Column(name = "primary_content_url")
    public String getPrimaryContentUrl() {
        return m_primaryContentUrl;
    }

    public void setPrimaryContentUrl(String primaryUrl) {
        this.m_primaryContentUrl = primaryUrl;
    }

    @Column(name = "static_image_updated_at")
    public Date getStaticImageUpdatedAt() {
        return m_staticImageUpdatedAt;
    }

    public void setStaticImageUpdatedAt(Date staticImageUpdatedAt) {
        this.m_staticImageUpdatedAt = staticImageUpdatedAt;
    }

    /**
     * Stored with full date and time precision rather than a date alone.
     */
    @Temporal(value=TemporalType.TIMESTAMP)
    @Column(name = "accessed_at")
    public Date getAccessedAt() {
        return m_accessedAt;
    }

    public void setAccessedAt(Date accessedAt) {
        this.m_accessedAt = accessedAt;
    }

    @Temporal(value=TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.m_createdAt = createdAt;
    }

    @Temporal(value=TemporalType.TIMESTAMP)
    @Column(name = "updated_at")
    public Date getUpdatedAt() {
        return m_updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.m_updatedAt = updatedAt;
    }

    @Column(name = "image_generated")
    public boolean getImageGenerated() {
        return m_imageGenerated;
    }

    public void setImageGenerated(boolean generated) {
        m_imageGenerated = generated;
    }

    @Column(name = "share_method")
    public String getShareMethod() {
        return m_shareMethod;
    }

    public void setShareMethod(String shareMethod) {
        this.m_shareMethod = shareMethod;
    }

}
