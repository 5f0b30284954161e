/*
 * Holds the user-editable settings of one table column (display name, data type, physical column
 * name and an excluded flag) as a JSON document. Equality and hashing cover all four fields, and
 * deepCopy returns a detached copy typed as this class.
 */
package com.elverel.domain.content.publishedconnections.entity.doc;

import com.elverel.domain.content.publishedconnections.entity.metadata.DataType;

import java.util.Objects;

public class ColumnRevisableProperties extends JsonDocument {
	private String m_name;
	private DataType m_dataType;
	private String m_physicalColumnName;
	private boolean m_excluded;

	public ColumnRevisableProperties() { }
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		m_name = name;
	}
	public DataType getDataType() {
		return m_dataType;
	}
	public void setDataType(DataType dataType) {
		this.m_dataType = dataType;
	}
	public String getPhysicalColumnName() {
		return m_physicalColumnName;
	}
	public void setPhysicalColumnName(String physicalColumnName) {
		this.m_physicalColumnName = physicalColumnName;
	}
	public boolean isExcluded() {
		return m_excluded;
	}
	public void setExcluded(boolean excluded) {
		this.m_excluded = excluded;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ColumnRevisableProperties that = (ColumnRevisableProperties) o;
		// The data type is compared with ==, so two instances match only when both hold the same
		// DataType object. The other reference fields go through Objects.equals, so two nulls
		// count as equal.
		return m_excluded == that.m_excluded &&
				Objects.equals(m_name, that.m_name) &&
				m_dataType == that.m_dataType &&
				Objects.equals(m_physicalColumnName, that.m_physicalColumnName);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal objects hash alike. Any
		// setter call changes the hash, so an instance should not be mutated while it sits in a
		// hash-based collection.
		return Objects.hash(m_name, m_dataType, m_physicalColumnName, m_excluded);
	}

	@Override
	public String toString() {
		// The trailing super.toString() is Object's class@hash form, because JsonDocument does not
		// override toString.
		return "ColumnRevisableProperties{" +
				"m_name='" + m_name + '\'' +
				", m_dataType=" + m_dataType +
				", m_physicalColumnName='" + m_physicalColumnName + '\'' +
				", m_excluded=" + m_excluded +
				"} " + super.toString();
	}

	@Override
	public ColumnRevisableProperties deepCopy() {
		// Copies through Java serialization in JsonDocument.deepCopy, so the copy shares no
		// mutable state with this one. The cast holds because a serialization clone has the same
		// runtime class.
		return (ColumnRevisableProperties) super.deepCopy();
	}
}
