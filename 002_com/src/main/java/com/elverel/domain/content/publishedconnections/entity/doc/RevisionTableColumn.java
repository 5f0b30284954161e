/*
 * Represents one column of a revision table as a luid plus two nested documents, one for revisable
 * properties and one for system properties. The flattening getters all delegate to one of those
 * two objects. They are @JsonIgnore, so JSON carries only luid, revisableProperties and
 * systemProperties. Equality, hashing and deepCopy work through the nested documents.
 */
package com.elverel.domain.content.publishedconnections.entity.doc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elverel.domain.content.publishedconnections.entity.metadata.AggType;
import com.elverel.domain.content.publishedconnections.entity.metadata.DataType;
import com.elverel.domain.content.publishedconnections.entity.metadata.RemoteDataType;

import java.util.Objects;

public class RevisionTableColumn extends JsonDocument {
	private String m_luid;
	private ColumnRevisableProperties m_revisableProperties;
	private ColumnSystemProperties m_systemProperties;

	public RevisionTableColumn() { }

	public String getLuid() {
		return m_luid;
	}

	public void setLuid(String luid) {
		m_luid = luid;
	}

	public ColumnRevisableProperties getRevisableProperties() {
		return m_revisableProperties;
	}

	public void setRevisableProperties(ColumnRevisableProperties revisableProperties) {
		this.m_revisableProperties = revisableProperties;
	}

	public ColumnSystemProperties getSystemProperties() {
		return m_systemProperties;
	}

	public void setSystemProperties(ColumnSystemProperties systemProperties) {
		this.m_systemProperties = systemProperties;
	}

	/**
	 * Reads straight through m_revisableProperties without a null check, so this throws
	 * NullPointerException if that object was never set; the other revisable-side getters behave
	 * the same way.
	 */
	@JsonIgnore
	public String getName() {
		return m_revisableProperties.getName();
	}

	@JsonIgnore
	public DataType getDataType() {
		return m_revisableProperties.getDataType();
	}

	@JsonIgnore
	public String getPhysicalColumnName() {
		return m_revisableProperties.getPhysicalColumnName();
	}

	/**
	 * System-side getters dereference m_systemProperties the same way, so every one of them needs
	 * setSystemProperties to have run first.
	 */
	@JsonIgnore
	public DataType getPhysicalColumnDataType() {
		return m_systemProperties.getPhysicalColumnDataType();
	}

	@JsonIgnore
	public boolean getPrimaryKey() {
		return m_systemProperties.getPrimaryKey();
	}

	@JsonIgnore
	public String getPrimaryKeyTableName() {
		return m_systemProperties.getPrimaryKeyTableName();
	}

	@JsonIgnore
	public String getPrimaryKeyFieldName() {
		return m_systemProperties.getPrimaryKeyFieldName();
	}

	@JsonIgnore
	public String getCollation() {
		return m_systemProperties.getCollation();
	}

	/**
	 * The width comes from a primitive on ColumnSystemProperties, so an unset width reads as 0,
	 * not null.
	 */
	@JsonIgnore
	public int getWidth() {
		return m_systemProperties.getWidth();
	}

	@JsonIgnore
	public RemoteDataType getRemoteDataType() {
		return m_systemProperties.getRemoteDataType();
	}

	@JsonIgnore
	public AggType getAggType() {
		return m_systemProperties.getAggType();
	}

	@JsonIgnore
	public int getOrdinal() {
		return m_systemProperties.getOrdinal();
	}

	@JsonIgnore
	public boolean isExcluded() {
		return m_revisableProperties.isExcluded();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RevisionTableColumn column = (RevisionTableColumn) o;
		// Delegates to the nested documents' equals methods, so two columns match only when the
		// luid and every nested field agree.
		return Objects.equals(m_luid, column.m_luid) &&
				Objects.equals(m_revisableProperties, column.m_revisableProperties) &&
				Objects.equals(m_systemProperties, column.m_systemProperties);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_luid, m_revisableProperties, m_systemProperties);
	}

	@Override
	public String toString() {
		// The label printed is Column. The nested documents' own toString output is embedded in
		// it.
		return "Column{" +
				"m_luid='" + m_luid + '\'' +
				", m_revisableProperties=" + m_revisableProperties +
				", m_systemProperties=" + m_systemProperties +
				"} " + super.toString();
	}
	@Override
	public RevisionTableColumn deepCopy() {
		// The serialization clone also duplicates both nested documents, so editing the copy's
		// revisable or system properties leaves this column untouched.
		return (RevisionTableColumn) super.deepCopy();
	}
}
