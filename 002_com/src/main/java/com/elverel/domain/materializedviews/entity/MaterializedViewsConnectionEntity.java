/*
 * Maps one row of materialized_views_connections. Each row holds a data source name, a directory
 * id, the source and materialized-view connection attributes as serialized strings, a query cache
 * key in XML, an encryption key id and a site. It is the one side of the link to
 * MaterializedViewEntity. The list is mapped by that entity's connection property, so the foreign
 * key lives on the view rows and is written only from there. The id comes from
 * materialized_views_connections_id_seq through an explicit sequence strategy, and the annotations
 * on the getters give property access.
 */
package com.elverel.domain.materializedviews.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialized_views_connections")
public class MaterializedViewsConnectionEntity implements Serializable {

    /**
     * The id is held as an int but exposed as an Integer, so getId never returns null. It reads 0
     * until persist assigns an id.
     */
    private int m_id;
    private String m_materializedViewDirectorySosId;
    private String m_datasourceName;
    private String m_serializedSourceConnectionAttributes;
    private String m_serializedMaterializedViewConnectionAttributes;
    private String m_logicalQueryCacheKeyXml;
    private String m_encryptionKeyId;
    private Integer m_siteId;
    /**
     * The list starts empty, so a new connection can be iterated without a null check.
     * setMaterializedViewEntities replaces the reference outright, even with null.
     */
    private List<MaterializedViewEntity> m_materializedViewEntities = new ArrayList<>();

    @Id
    @SequenceGenerator(
        name = "materializedViewsConnectionsIdGen",
        sequenceName = "materialized_views_connections_id_seq")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "materializedViewsConnectionsIdGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    @Column(name = "datasource_name")
    public String getDatasourceName() {
        return m_datasourceName;
    }

    public void setDatasourceName(String dsName) {
        m_datasourceName = dsName;
    }

    /**
     * The list is lazy and is filled on first access, which must happen inside an open Hibernate
     * session. Changing this list does not move any view to another connection; that takes
     * setConnection on the view.
     */
    @OneToMany(mappedBy = "connection", fetch = FetchType.LAZY)
    public List<MaterializedViewEntity> getMaterializedViewEntities() {
        return m_materializedViewEntities;
    }

    public void setMaterializedViewEntities(List<MaterializedViewEntity> materializedViewEntities) {
        m_materializedViewEntities = materializedViewEntities;
    }

    @Column(name = "materialized_views_directory_sos_id")
    public String getMaterializedViewDirectorySosId() {
        return m_materializedViewDirectorySosId;
    }

    public void setMaterializedViewDirectorySosId(String materializedViewsDirectorySosId) {
        m_materializedViewDirectorySosId = materializedViewsDirectorySosId;
    }

    @Column(name = "serialized_source_connection_attributes")
    public String getSerializedSourceConnectionAttributes() {
        return m_serializedSourceConnectionAttributes;
    }

    public void setSerializedSourceConnectionAttributes(String sourceConnAttrs) {
        m_serializedSourceConnectionAttributes = sourceConnAttrs;
    }

    @Column(name = "serialized_materialized_view_connection_attributes")
    public String getSerializedMaterializedViewConnectionAttributes() {
        return m_serializedMaterializedViewConnectionAttributes;
    }

    public void setSerializedMaterializedViewConnectionAttributes(String serializedMaterializedViewConnectionAttributes) {
        m_serializedMaterializedViewConnectionAttributes = serializedMaterializedViewConnectionAttributes;
    }

    @Column(name = "logical_query_cache_key_xml")
    public String getLogicalQueryCacheKeyXML() {
        return m_logicalQueryCacheKeyXml;
    }

    public void setLogicalQueryCacheKeyXML(String relationXml) {
        m_logicalQueryCacheKeyXml = relationXml;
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
}
