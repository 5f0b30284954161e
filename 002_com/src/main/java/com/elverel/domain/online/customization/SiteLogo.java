package com.elverel.domain.online.customization;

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
 * Stores one logo row per upload. The DAO picks the newest row of a type by createdAt, so older
 * rows for the same site and type remain. Dynamic insert and update make Hibernate write only
 * non-null or changed columns. The primitive int columns are never null, so they are always
 * written.
 */
@Entity
@DynamicUpdate
@DynamicInsert
@Table(name = "site_logos")
public class SiteLogo extends BaseEntity implements Serializable {

    /**
     * Stays 0 until the persistence framework assigns it from the sequence.
     */
    private int m_id;
    private int m_siteId;
    private String m_url;
    private String m_storageId;
    private int m_width;
    private int m_height;
    private String m_mimeType;
    private String m_logoType;

    /**
     * Constructs a new SiteLogo entity.
     *
     * @param siteId
     *            SiteId this associates with
     * @param storageId
     *            storage id of the logo
     * @param logoUrl
     *            Url where the logo resides
     * @param width
     *            pixel width of the logo
     * @param height
     *            pixel height of the logo
     * @param mimeType
     *            the images MIME type
     * @param logoType
     *            indicating the intended use for this logo (ex: primary or
     *            secondary)
     */
    public SiteLogo(Integer siteId, String storageId, String logoUrl, int width, int height,
            String mimeType, String logoType) {
        // Unboxing means a null siteId throws NullPointerException here.
        m_siteId = siteId;
        m_storageId = storageId;
        m_url = logoUrl;
        m_width = width;
        m_height = height;
        m_mimeType = mimeType;
        m_logoType = logoType;

    }

    /**
     * No-argument constructor for the persistence framework.
     */
    public SiteLogo() {
    }

    /**
     * Mapping annotations sit on getters, so the persistence framework uses property access. It
     * reads and writes through these getter and setter pairs, not the fields.
     */
    @Id
    @SequenceGenerator(name = "siteLogoGen", sequenceName = "site_logos_id_seq")
    @GeneratedValue(generator = "siteLogoGen")
    public int getId() {
        return m_id;
    }

    /**
     * Package-private so only the persistence framework and this package set the generated id.
     */
    void setId(int id) {
        this.m_id = id;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    void setSiteId(int siteId) {
        this.m_siteId = siteId;
    }

    @Column(name = "url")
    public String getUrl() {
        return m_url;
    }

    void setUrl(String url) {
        this.m_url = url;
    }

    @Column(name = "storage_id")
    public String getStorageId() {
        return m_storageId;
    }

    void setStorageId(String storageId) {
        this.m_storageId = storageId;
    }

    public int getWidth() {
        return m_width;
    }

    void setWidth(int width) {
        this.m_width = width;
    }

    public int getHeight() {
        return m_height;
    }

    void setHeight(int height) {
        this.m_height = height;
    }

    @Column(name = "mime_type")
    public String getMimeType() {
        return m_mimeType;
    }

    void setMimeType(String mimeType) {
        this.m_mimeType = mimeType;
    }

    @Column(name = "logo_type")
    public String getLogoType() {
        return m_logoType;
    }

    void setLogoType(String logoType) {
        this.m_logoType = logoType;
    }
}
