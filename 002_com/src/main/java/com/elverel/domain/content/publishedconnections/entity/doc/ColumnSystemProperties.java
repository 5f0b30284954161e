/*
 * Holds the column metadata kept by the system rather than the user: physical data type,
 * primary-key details, collation, width, remote type, aggregation type and ordinal position. It
 * stores values only, with plain accessors and no validation. Equality and hashing span all nine
 * fields, and deepCopy goes through JsonDocument's serialization clone.
 */
package com.elverel.domain.content.publishedconnections.entity.doc;

import com.elverel.domain.content.publishedconnections.entity.metadata.AggType;
import com.elverel.domain.content.publishedconnections.entity.metadata.DataType;
import com.elverel.domain.content.publishedconnections.entity.metadata.RemoteDataType;

import java.util.Objects;

public class ColumnSystemProperties extends JsonDocument {
	private DataType m_physicalColumnDataType;
	private boolean m_primaryKey;
	private String m_primaryKeyTableName;
	private String m_primaryKeyFieldName;
	private String m_collation;
	/**
	 * Stays 0 until set. Being primitive, it is never null, so the NON_NULL rule inherited from
	 * JsonDocument always writes it to JSON; the same holds for m_primaryKey and m_ordinal.
	 */
	private int m_width;
	private RemoteDataType m_remoteDataType;
	private AggType m_aggType;
	private int m_ordinal;

	public ColumnSystemProperties() { }
	public DataType getPhysicalColumnDataType() {
		return m_physicalColumnDataType;
	}

	/**
	 * Jackson accepts a get-prefixed boolean getter, so this property appears in JSON as
	 * primaryKey.
	 */
	public boolean getPrimaryKey() {
		return m_primaryKey;
	}

	public String getPrimaryKeyTableName() {
		return m_primaryKeyTableName;
	}

	public String getPrimaryKeyFieldName() {
		return m_primaryKeyFieldName;
	}

	public String getCollation() {
		return m_collation;
	}

	public int getOrdinal() {
		return m_ordinal;
	}

	public RemoteDataType getRemoteDataType() {
		return m_remoteDataType;
	}

	public AggType getAggType() {
		return m_aggType;
	}

	public int getWidth() {
		return m_width;
	}

	public void setPhysicalColumnDataType(DataType dataType) {
		m_physicalColumnDataType = dataType;
	}

	public void setPrimaryKey(boolean primaryKey) {
		m_primaryKey = primaryKey;
	}

	public void setPrimaryKeyTableName(String primaryKeyTableName) {
		m_primaryKeyTableName = primaryKeyTableName;
	}

	public void setPrimaryKeyFieldName(String primaryKeyFieldName) {
		m_primaryKeyFieldName = primaryKeyFieldName;
	}

	public void setCollation(String collation) {
		m_collation = collation;
	}

	public void setOrdinal(int ordinal) {
		m_ordinal = ordinal;
	}

	public void setRemoteDataType(RemoteDataType val) {
		m_remoteDataType = val;
	}

	public void setAggType(AggType val) {
		m_aggType = val;
	}

	public void setWidth(int width) {
		m_width = width;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ColumnSystemProperties that = (ColumnSystemProperties) o;
		// The three typed fields (physical data type, remote type, aggregation type) are compared
		// by identity with ==. The three strings use Objects.equals, so two nulls match.
		return m_physicalColumnDataType == that.m_physicalColumnDataType &&
				m_primaryKey == that.m_primaryKey &&
				Objects.equals(m_primaryKeyTableName, that.m_primaryKeyTableName) &&
				Objects.equals(m_primaryKeyFieldName, that.m_primaryKeyFieldName) &&
				Objects.equals(m_collation, that.m_collation) &&
				m_width == that.m_width &&
				m_remoteDataType == that.m_remoteDataType &&
				m_aggType == that.m_aggType &&
				m_ordinal == that.m_ordinal;
	}

	@Override
	public int hashCode() {
		// Covers exactly the fields equals checks, so equal instances always share a hash.
		return Objects.hash(
				m_physicalColumnDataType,
				m_primaryKey,
				m_primaryKeyTableName,
				m_primaryKeyFieldName,
				m_collation,
				m_width,
				m_remoteDataType,
				m_aggType,
				m_ordinal
		);
	}

	@Override
	public String toString() {
		// Entries appear in the same order as in equals. The label printed is
		// ColumnImmutableProperties, which matters when searching logs for this type.
		return "ColumnImmutableProperties{" +
				"m_physicalColumnDataType=" + m_physicalColumnDataType +
				"m_primaryKey=" + m_primaryKey +
				"m_primaryKeyTableName=" + m_primaryKeyTableName +
				"m_primaryKeyFieldName=" + m_primaryKeyFieldName +
				"m_collation=" + m_collation +
				"m_width=" + m_width +
				"m_remoteDataType=" + m_remoteDataType +
				"m_aggType=" + m_aggType +
				"m_ordinal=" + m_ordinal +
				"} " + super.toString();
	}

	@Override
	public ColumnSystemProperties deepCopy() {
		// The serialization clone duplicates every field, so changing the copy leaves this
		// instance untouched.
		return (ColumnSystemProperties) super.deepCopy();
	}
}
