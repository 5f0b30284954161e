/*
 * Maps one row of the content_usage table to a JPA entity: for one item of content, identified by
 * id and type, it records the operation type, the site and when the usage was last recorded. The
 * content type is stored as an integer through ContentUsageContentTypeConverter, which uses the
 * nested enum's getValue and of to translate in each direction. Dynamic insert and update make
 * Hibernate include only the non-null columns on insert and only the changed columns on update.
 */
package com.elverel.domain.content.usage.entity;

import com.elverel.domain.content.usage.util.ContentUsageContentTypeConverter;

import java.io.Serializable;
import java.util.Date;
import java.util.stream.Stream;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name="content_usage")
public class ContentUsageEvent implements Serializable
{
    /**
     * The mapping annotations sit on the getters, so JPA uses property access and reads and writes
     * these fields through the getters and setters.
     */
    private Integer               m_id;
    private Integer               m_contentId;
    /**
     * This is the nested enum below, not the domain-wide ContentType that the DAO and observers
     * use.
     */
    private ContentType           m_contentType;
    private String                m_operationType;
    private Date                  m_lastRecordedAt;
    private Integer               m_siteId;

    /**
     * Enum to hold tableau known content type values
     */
    public enum ContentType
    {
        /**
         * The integer ids are the values persisted in content_type; changing or reusing one would
         * make existing rows read back as a different type, or fail in of.
         */
        workbook(1, "Workbook"),
        datasource(2, "Datasource"),
        flow(3, "Flow");

        private final int m_id;
        private final String m_contentEntityName;

        ContentType(final int id, final String contentEntityName)
        {
            this.m_id = id;
            this.m_contentEntityName = contentEntityName;
        }

        /**
         * Despite the suppression, this value is what of matches on and what the converter writes
         * to the column.
         */
        @SuppressWarnings("unused")
        public int getValue()
        {
            return m_id;
        }

        public String getContentEntityName()
        {
            return m_contentEntityName;
        }

        @SuppressWarnings("WeakerAccess")
        public static ContentType of(final int id)
        {
            // Scans the three constants in order; an id with no match, for example 4, throws
            // IllegalArgumentException instead of returning null.
            return Stream.of(ContentType.values())
                    .filter(c -> c.getValue() == id)
                    .findFirst()
                    .orElseThrow(IllegalArgumentException::new);
        }
    }

    @Column(name="content_id")
    public Integer getContentId()
    {
        return m_contentId;
    }

    public void setContentId(final Integer contentId)
    {
        this.m_contentId = contentId;
    }

    /**
     * The converter stores the enum's integer id, so the column holds 1, 2 or 3 for the current
     * constants.
     */
    @Column(name="content_type")
    @Convert(converter = ContentUsageContentTypeConverter.class)
    public ContentType getContentType()
    {
        return m_contentType;
    }

    public void setContentType(final ContentType contentType)
    {
        this.m_contentType = contentType;
    }

    @Column(name="operation_type")
    public String getOperationType()
    {
        return m_operationType;
    }

    public void setOperationType(final String operationType)
    {
        this.m_operationType = operationType;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="last_recorded_at")
    public Date getLastRecordedAt()
    {
        return m_lastRecordedAt;
    }

    public void setLastRecordedAt(final Date lastRecordedAt)
    {
        this.m_lastRecordedAt = lastRecordedAt;
    }

    /**
     * The id is drawn from the content_usage_id_seq database sequence when the entity is
     * persisted.
     */
    @Id
    @SequenceGenerator(name="ContentUsageEventGen", sequenceName="content_usage_id_seq")
    @GeneratedValue(generator="ContentUsageEventGen")
    public Integer getId()
    {
        return m_id;
    }

    public void setId(final Integer id)
    {
        this.m_id = id;
    }

    @Column(name="site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(final Integer siteId)
    {
        this.m_siteId = siteId;
    }
}
