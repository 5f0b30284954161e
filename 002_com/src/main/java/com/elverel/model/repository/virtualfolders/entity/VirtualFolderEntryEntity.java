/*
 * Maps one entry row of a virtual folder. It carries its own site, type and id columns, and the
 * entry DAO filters on these without touching the folder. The entry owns the link to its folder:
 * the virtual_folder_id column is written from its virtualFolder property, and that property is
 * loaded lazily. Its id comes from the database identity column and stays null until the row is
 * inserted.
 */
package com.elverel.model.repository.virtualfolders.entity;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A row of the virtual_folder_entries table: one stored file of a virtual folder, at its relative path.
 */
@Entity
@Table(name = "virtual_folder_entries")
public class VirtualFolderEntryEntity {

    private Integer m_id;
    private int m_siteId;
    private UUID m_siteLuid;
    private String m_sosId;
    private String m_sosType;
    private String m_relativePath;
    /**
     * The owning side of the folder relation; setting it, not adding the entry to the folder's
     * list, is what gives the row its virtual_folder_id.
     */
    private VirtualFolderEntity m_virtualFolder;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    @Column(name = "site_luid")
    public UUID getSiteLuid() {
        return m_siteLuid;
    }

    public void setSiteLuid(UUID siteLuid) {
        m_siteLuid = siteLuid;
    }

    @Column(name = "sos_id")
    public String getSosId() {
        return m_sosId;
    }

    public void setSosId(String sosId) {
        m_sosId = sosId;
    }

    @Column(name = "sos_type")
    public String getSosType() {
        return m_sosType;
    }

    public void setSosType(String sosType) {
        m_sosType = sosType;
    }

    @Column(name = "relative_path")
    public String getRelativePath() {
        return m_relativePath;
    }

    public void setRelativePath(String relativePath) {
        m_relativePath = relativePath;
    }

    /**
     * Lazy, so the folder may come back as a proxy that loads on first use and needs an open
     * persistence context at that point.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "virtual_folder_id")
    public VirtualFolderEntity getVirtualFolder() {
        return m_virtualFolder;
    }

    public void setVirtualFolder(VirtualFolderEntity virtualFolder) {
        m_virtualFolder = virtualFolder;
    }
}
