/*
 * Maps one row of the workbook_exports table through Hibernate, describing a stored export of a
 * whole workbook by language, locale, file type, page settings, customized views, site and the ids
 * of its stored data. As in the sheet image entity, annotations sit on the getters so columns are
 * read and written through getter and setter pairs, and dynamic insert and update limit the SQL to
 * non-null and changed columns. The id is drawn from a sequence on persist, and a non-null
 * generating user marks the record as user specific.
 */
package com.elverel.domain.vizexport.entity;

import com.elverel.domain.vizexport.WorkbookExportOptions;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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
 * This class defines the parameters of a workbook export stored in data storage. WorkbookExport
 * instances are data records queried for.
 *
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "workbook_exports")
public class WorkbookExport implements Serializable {

    /**
     * Null until persisted, then assigned from workbook_exports_id_seq through the
     * WorkbookExportGenerator.
     */
    private Integer m_id;

    private String m_languageId;

    /**
     * Format is lang-Country (ex. en-US)
     */
    private String m_localeId;

    /**
     * Null for exports built by the public constructor; isUserSpecific returns whether this is
     * set.
     */
    private Integer m_generatedAsUserId;

    private Integer m_workbookId;

    private Long m_dataStorageId;

    private String m_dataId;

    private Date m_generatedAt;

    private Date m_freshnessVerifiedAt;

    private String m_showCommandsQueryStr;

    /**
     * Held as strings here, unlike the integer page settings of sheet images, and left null by the
     * public constructor so dynamic insert omits both columns unless set.
     */
    private String m_pageOrientation;

    private String m_pageSizeOption;

    private WorkbookExportOptions.FileType m_fileType;

    /**
     * Stored as one string column exactly as given; nothing here splits or checks its contents.
     */
    private String m_customizedViews;

    private Integer m_siteId;

    protected WorkbookExport()
    {
        // For Hibernate
    }

    /**
     * Used when the export is not associated with a specific user.
     */
    public WorkbookExport(String languageId, String localeId,
        int workbookId, String showCommandsQueryStrHashOrEmptyString,
        WorkbookExportOptions.FileType fileType, String customizedViews, Integer siteId) {
        m_languageId = languageId;
        m_localeId = localeId;
        m_workbookId = workbookId;
        m_showCommandsQueryStr = showCommandsQueryStrHashOrEmptyString;
        m_fileType = fileType;
        m_customizedViews = customizedViews;
        // Unlike sheet images, siteId is an Integer here, so a null site leaves the site_id column
        // out of the insert.
        m_siteId = siteId;
    }

    @Column(name = "language_id")
    public String getLanguageId() {
        return m_languageId;
    }

    public void setLanguageId(String languageId) {
        this.m_languageId = languageId;
    }

    @Column(name = "locale_id")
    public String getLocaleId() {
        return m_localeId;
    }

    public void setLocaleId(String localeId) {
        this.m_localeId = localeId;
    }

    @Column(name = "generated_as_user_id")
    public Integer getGeneratedAsUserId() {
        return m_generatedAsUserId;
    }

    public void setGeneratedAsUserId(Integer userId) {
        this.m_generatedAsUserId = userId;
    }

    @Column(name = "workbook_id")
    public Integer getWorkbookId() {
        return m_workbookId;
    }

    public void setworkbookId(Integer workbookId) {
        this.m_workbookId = workbookId;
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

    @SequenceGenerator(name="WorkbookExportGenerator", sequenceName="workbook_exports_id_seq")
    @Id @GeneratedValue(generator="WorkbookExportGenerator")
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

    @Column(name = "freshness_verified_at")
    public Date getFreshnessVerifiedAt() {
        return m_freshnessVerifiedAt;
    }

    public void setFreshnessVerifiedAt(Date freshnessVerifiedAt) {
        this.m_freshnessVerifiedAt = freshnessVerifiedAt;
    }

    @Column(name = "page_orientation")
    public String getPageOrientation() {
        return m_pageOrientation;
    }

    public void setPageOrientation(String pageOrientation) {
        m_pageOrientation = pageOrientation;
    }

    @Column(name = "page_size_option")
    public String getPageSizeOption() {
        return m_pageSizeOption;
    }

    public void setPageSizeOption(String pageSizeOption) {
        m_pageSizeOption = pageSizeOption;
    }

    /**
     * Ordinal mapping stores the constant's position, for example 0 for the first constant
     * declared in FileType, so reordering or inserting constants changes the meaning of rows
     * already saved.
     */
    @Column(name = "file_type")
    @Enumerated(EnumType.ORDINAL)
    public WorkbookExportOptions.FileType getFileType() {
        return m_fileType;
    }

    public void setFileType(WorkbookExportOptions.FileType fileType) {
        m_fileType = fileType;
    }

    @Column(name = "customized_views")
    public String getCustomizedViews() {
        return m_customizedViews;
    }

    public void setCustomizedViews(String customizedViews) {
        m_customizedViews = customizedViews;
    }

    @Column(name = "show_commands_query_str")
    public String getShowCommandsQueryStr() {
        return m_showCommandsQueryStr;
    }

    public void setShowCommandsQueryStr(String queryStr) {
        m_showCommandsQueryStr = queryStr;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    /**
     * Transient keeps this derived check out of the column mapping; it is true only when
     * generated_as_user_id held a value or setGeneratedAsUserId was given one.
     */
    @Transient
    public boolean isUserSpecific() {
        return m_generatedAsUserId != null;
    }
}
