/*
 * JPA entity for one row of the "extracts" table. It records the extract's descriptor, owning
 * site, encryption key id, byte size and the workbook or datasource it belongs to. The two factory
 * methods build an entity tied to exactly one of those two owners and leave the other id null. The
 * id is assigned from a database sequence when the entity is persisted. The sessions list is the
 * inverse side of ExtractSessionEntity.getExtract(), so the extract_id link is written only from
 * the session side. With DynamicInsert and DynamicUpdate, Hibernate leaves null columns out of
 * INSERTs and unchanged columns out of UPDATEs.
 */
package com.elverel.domain.extracts.storage.extract.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "extracts")
public class ExtractEntity extends BaseEntity implements Serializable {
    private String m_descriptor;
    private Integer m_workbookId;
    private Integer m_datasourceId;
    private Integer m_id;
    private String m_encryptionKeyId;
    private Integer m_siteId;
    private Long m_size;
    /**
     * Starts as an empty list so a new, unpersisted entity never returns null from
     * getExtractSessions; the setter can still replace it, including with null.
     */
    private List<ExtractSessionEntity> m_extractSessions = new ArrayList();


    public ExtractEntity() {

    }

    /**
     * Leaves workbookId, datasourceId and id null; the int and long arguments are boxed into the
     * Integer and Long fields.
     */
    public ExtractEntity(int siteId, String descriptor, String encryptionKeyId, long size) {
        m_siteId = siteId;
        m_descriptor = descriptor;
        m_encryptionKeyId = encryptionKeyId;
        m_size = size;
    }

    /**
     * Only workbookId is set, so datasourceId stays null and the row is tied to a workbook alone.
     */
    public static ExtractEntity newForWorkbook(int siteId, int workbookId, String descriptor, String encryptionKeyId, long size) {
        ExtractEntity entity = new ExtractEntity(siteId, descriptor, encryptionKeyId, size);
        entity.setWorkbookId(workbookId);
        return entity;
    }

    /**
     * Mirror of newForWorkbook: only datasourceId is set and workbookId stays null.
     */
    public static ExtractEntity newForDatasource(int siteId, int datasourceId, String descriptor, String encryptionKeyId, long size) {
        ExtractEntity entity = new ExtractEntity(siteId, descriptor, encryptionKeyId, size);
        entity.setDatasourceId(datasourceId);
        return entity;
    }


    /**
     * Mapping annotations sit on the getters, so JPA reads and writes these values through the
     * accessors rather than the m_ fields.
     */
    @Column(name = "descriptor")
    public String getDescriptor() {
        return m_descriptor;
    }

    public void setDescriptor(String descriptor) {
        m_descriptor = descriptor;
    }

    @Column(name = "workbook_id")
    public Integer getWorkbookId() {
        return m_workbookId;
    }

    public void setWorkbookId(Integer workbookId) {
        m_workbookId = workbookId;
    }

    @Column(name = "datasource_id")
    public Integer getDatasourceId() {
        return m_datasourceId;
    }

    public void setDatasourceId(Integer datasourceId) {
        m_datasourceId = datasourceId;
    }

    @Column(name = "encryption_key_id")
    public String getEncryptionKeyId() {
        return m_encryptionKeyId;
    }

    public void setEncryptionKeyId(String encryptionKeyId) {
        m_encryptionKeyId = encryptionKeyId;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    @Column(name = "size")
    public Long getSize() {
        return m_size;
    }

    public void setSize(Long size) {
        m_size = size;
    }

    /**
     * mappedBy names the "extract" property of ExtractSessionEntity as the owner; adding a session
     * to this list without calling setExtract on it writes nothing to extract_sessions.
     */
    @OneToMany(mappedBy = "extract")
    public List<ExtractSessionEntity> getExtractSessions() {
        return m_extractSessions;
    }

    public void setExtractSessions(List<ExtractSessionEntity> extractSessions) {
        m_extractSessions = extractSessions;
    }

    /**
     * Null until persist; the value then comes from extracts_id_seq through the ExtractGen
     * generator.
     */
    @Id
    @SequenceGenerator(name = "ExtractGen", sequenceName = "extracts_id_seq")
    @GeneratedValue(generator = "ExtractGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

}
