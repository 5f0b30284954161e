/*
 * Maps one row of the sheet_images table through Hibernate, describing a stored sheet image export
 * by view, optional customized view, size, pixel ratio, locale, file type, page settings, site and
 * the ids of its stored data. Mapping annotations sit on the getters, so Hibernate reads and
 * writes each column through its getter and setter pair rather than through the fields. Because of
 * @DynamicInsert and @DynamicUpdate, inserts carry only non-null columns and updates carry only
 * changed ones, so properties left null fall back to whatever the table supplies. The id comes
 * from a database sequence on persist, and a non-null generating user marks the record as user
 * specific.
 */
package com.elverel.domain.vizexport.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 *
 * This class defines the parameters of a sheet image stored in data storage. SheetExport
 * instances are data records queried for.
 *
 */

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "sheet_images")
public class SheetExport implements Serializable {

    /**
     * Null until Hibernate persists the record and draws a value from the sheet_images_id_seq
     * sequence.
     */
    private Integer m_id;

    private String m_languageId;

    /**
     * Format is lang-Country  (ex. en-US)
     */
    private String m_localeId;

    /**
     * Null marks an export shared across users; the public constructor leaves it null and
     * isUserSpecific tests exactly this field.
     */
    private Integer m_generatedAsUserId;

    private Integer m_viewId;

    /**
     * Left null by the public constructor, so with dynamic insert the column is omitted unless a
     * setter fills it first.
     */
    private Integer m_customizedViewId;

    private Long m_dataStorageId;

    private String m_dataId;

    private Date m_generatedAt;

    private Integer m_width;

    private Integer m_height;

    private Float m_pixelRatio;

    /**
     * Primitive ints default to 0 rather than null, so dynamic insert always writes these two
     * columns, as 0 when unset.
     */
    private int m_croppedWidth;

    private int m_croppedHeight;

    private Date m_freshnessVerifiedAt;

    private String m_showCommandsQueryStr;

    private Integer m_fileType;

    private Integer m_pageOrientation;

    private Integer m_pageSizeOption;

    private Integer m_siteId;

    /**
     * Hibernate instantiates loaded rows through this no-argument constructor before filling
     * properties via the setters.
     */
    protected SheetExport()
    {
        // For Hibernate
    }

    /**
     * Used when the export is not associated with a specific user.
     */
    public SheetExport(String languageId, String localeId,
            int viewId, int width, int height,
            float pixelRatio, String showCommandsQueryStrHashOrEmptyString,
            Integer fileType, int siteId) {
        m_languageId = languageId;
        m_localeId = localeId;
        m_viewId = viewId;
        // The int and float arguments are boxed into the Integer and Float fields, so these
        // columns are never null for records built here.
        m_width = width;
        m_height = height;
        m_pixelRatio = pixelRatio;
        // Stored exactly as passed, so an empty string becomes an empty column value rather than
        // null and is still written on insert.
        m_showCommandsQueryStr = showCommandsQueryStrHashOrEmptyString;
        m_fileType = fileType;
        // Page orientation and size option start at -1 rather than null, so both columns are
        // always written on insert for records built here.
        m_pageOrientation = -1;
        m_pageSizeOption = -1;
        m_siteId = siteId;
    }

    @Column(name = "language_id")
    public String getLanguageId() {
        return m_languageId;
    }

    public void setLanguageId(String languageId) {
        m_languageId = languageId;
    }

    @Column(name = "locale_id")
    public String getLocaleId() {
        return m_localeId;
    }

    public void setLocaleId(String localeId) {
        m_localeId = localeId;
    }

    @Column(name = "generated_as_user_id")
    public Integer getGeneratedAsUserId() {
        return m_generatedAsUserId;
    }

    public void setGeneratedAsUserId(Integer userId) {
        this.m_generatedAsUserId = userId;
    }

    @Column(name = "view_id")
    public Integer getViewId() {
        return m_viewId;
    }

    public void setViewId(Integer viewId) {
        this.m_viewId = viewId;
    }

    @Column(name = "customized_view_id")
    public Integer getCustomizedViewId() {
        return m_customizedViewId;
    }

    public void setCustomizedViewId(Integer customizedViewId) {
        this.m_customizedViewId = customizedViewId;
    }

    @Column(name="data_storage_id")
    public Long getDataStorageId() {
        return m_dataStorageId;
    }

    public void setDataStorageId(Long dataId) {
        this.m_dataStorageId = dataId;
    }

    @Column(name="data_id")
    public String getDataId() {
        return m_dataId;
    }

    public void setDataId(String dataId) {
        this.m_dataId = dataId;
    }

    @SequenceGenerator(name="SheetImageGenerator", sequenceName="sheet_images_id_seq")
    @Id @GeneratedValue(generator="SheetImageGenerator")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "generated_at")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getGeneratedAt() {
        return m_generatedAt;
    }

    public void setGeneratedAt(Date generatedAt) {
        this.m_generatedAt = generatedAt;
    }

    @Column(name = "width")
    public Integer getWidth() {
        return m_width;
    }

    public void setWidth(Integer width) {
        this.m_width = width;
    }

    @Column(name = "height")
    public Integer getHeight() {
        return m_height;
    }

    public void setHeight(Integer height) {
        this.m_height = height;
    }

    @Column(name = "pixel_ratio")
    public Float getPixelRatio() {
        return m_pixelRatio;
    }

    public void setPixelRatio(Float pixelRatio) {
        this.m_pixelRatio = pixelRatio;
    }

    @Column(name="cropped_width")
    public int getCroppedWidth() {
        return m_croppedWidth;
    }

    public void setCroppedWidth(int croppedWidth) {
        this.m_croppedWidth = croppedWidth;
    }

    @Column(name="cropped_height")
    public int getCroppedHeight() {
        return m_croppedHeight;
    }

    public void setCroppedHeight(int croppedHeight) {
        this.m_croppedHeight = croppedHeight;
    }

    @Column(name = "freshness_verified_at")
    public Date getFreshnessVerifiedAt() {
        return m_freshnessVerifiedAt;
    }

    public void setFreshnessVerifiedAt(Date freshnessVerifiedAt) {
        this.m_freshnessVerifiedAt = freshnessVerifiedAt;
    }

    @Column(name = "show_commands_query_str")
    public String getShowCommandsQueryStr() {
        return m_showCommandsQueryStr;
    }

    public void setShowCommandsQueryStr(String queryStr) {
        m_showCommandsQueryStr = queryStr;
    }

    @Column(name = "file_type")
    public Integer getFileType() {
        return m_fileType;
    }

    public void setFileType(Integer fileType) {
        m_fileType = fileType;
    }

    @Column(name = "page_orientation")
    public Integer getPageOrientation() {
        return m_pageOrientation;
    }

    public void setPageOrientation(Integer pageOrientation) {
        m_pageOrientation = pageOrientation;
    }

    @Column(name = "page_size_option")
    public Integer getPageSizeOption() {
        return m_pageSizeOption;
    }

    public void setPageSizeOption(Integer pageSizeOption) {
        m_pageSizeOption = pageSizeOption;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    /**
     * Marked transient so Hibernate does not treat this derived getter as a column mapping.
     */
    @Transient
    public boolean isUserSpecific() {
        // A record loaded with generated_as_user_id 42 reports true; a record from the public
        // constructor reports false until setGeneratedAsUserId is called.
        return m_generatedAsUserId != null;
    }
}
