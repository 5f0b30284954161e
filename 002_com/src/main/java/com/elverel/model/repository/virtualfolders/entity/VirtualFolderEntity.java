/*
 * Maps one virtual folder row to a JPA entity. The mapping annotations sit on the getters, with
 * @Id on getId, so the provider reads and writes each column through the getters and setters
 * rather than the m_ fields. The files list is the inverse side of the entry entity's
 * virtualFolder property, which owns the virtual_folder_id join column. An entry added here is
 * written with that link only if its own virtualFolder is also set. Every operation cascades from
 * a folder to its entries.
 */
package com.elverel.model.repository.virtualfolders.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A row of the virtual_folders table: one virtual folder of a stored type, with its file entries.
 */
@Entity
@Table(name = "virtual_folders")
public class VirtualFolderEntity {

    /**
     * Integer rather than int, so null means the row has not been inserted; the identity column
     * fills it once the insert runs.
     */
    private Integer m_id;
    private int m_siteId;
    private UUID m_siteLuid;
    private String m_sosId;
    private String m_sosType;
    private Date m_lastUpdatedAt;
    /**
     * Starts as an empty list, so a new folder can take entries before it is first saved.
     */
    private List<VirtualFolderEntryEntity> m_files = new ArrayList<>();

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

    /**
     * Stored with both date and time, not the date alone.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_updated_at")
    public Date getLastUpdatedAt() {
        return m_lastUpdatedAt;
    }

    public void setLastUpdatedAt(Date lastUpdatedAt) {
        m_lastUpdatedAt = lastUpdatedAt;
    }

    /** The folder's entries; removing one from this list deletes its row. */
    @OneToMany(mappedBy = "virtualFolder", cascade = CascadeType.ALL, orphanRemoval = true)
    public List<VirtualFolderEntryEntity> getFiles() {
        return m_files;
    }

    public void setFiles(List<VirtualFolderEntryEntity> files) {
        m_files = files;
    }
}
