/*
 * Holds the editable settings of one table in a revision: name, a physical source, visibility and
 * an ordered column list. Convenience accessors read and write through the physical source
 * according to its runtime type. Identifier fields work on a TablePhysicalIdentifier, and the
 * query works on a TableCustomSql. Columns are looked up and upserted by luid. The nested
 * PGJsonbType returns this class from returnedClass as a BasePGJsonbType subclass.
 */
package com.elverel.domain.content.publishedconnections.entity.doc;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

public class RevisionTableRevisableProperties extends JsonDocument {
	private String m_name;
	private ITablePhysicalSource m_physicalSource;
	private boolean m_visible;
	/**
	 * Starts as an empty list, so a new instance never returns null from getColumns. setColumns
	 * can still replace it with any list, including null.
	 */
	private List<RevisionTableColumn> m_columns = new ArrayList<>();

	public RevisionTableRevisableProperties() {
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public ITablePhysicalSource getPhysicalSource() {
		return m_physicalSource;
	}

	public void setPhysicalSource(ITablePhysicalSource physicalSource) {
		this.m_physicalSource = physicalSource;
	}

	public boolean getVisible() {
		return m_visible;
	}

	public void setVisible(boolean visible) {
		this.m_visible = visible;
	}

	@JsonIgnore
	private <T> T getPhysicalIdentifierProperty(Function<TablePhysicalIdentifier, T> propertyMapFunc) {
		return (m_physicalSource instanceof TablePhysicalIdentifier)? propertyMapFunc.apply((TablePhysicalIdentifier)m_physicalSource) : null;
	}

	@JsonIgnore
	private void setPhysicalIdentifierProperty(Object propertyValue, Consumer<TablePhysicalIdentifier> propertySetter) {
		TablePhysicalIdentifier id;
		if (m_physicalSource instanceof TablePhysicalIdentifier) {
			id = (TablePhysicalIdentifier) m_physicalSource;
		} else {
			if (propertyValue == null) {
				return;
			}
			else {
				id = new TablePhysicalIdentifier();
				this.m_physicalSource = id;
			}
		}
		propertySetter.accept(id);
	}

	@JsonIgnore
	public String getQualifiedName() {
		return getPhysicalIdentifierProperty(TablePhysicalIdentifier::getQualifiedName);
	}

	@JsonIgnore
	public void setQualifiedName(String qualifiedName) {
		this.setPhysicalIdentifierProperty(qualifiedName, id-> id.setQualifiedName(qualifiedName));
	}

	@JsonIgnore
	public String getCaption() {
		return getPhysicalIdentifierProperty(TablePhysicalIdentifier::getCaption);
	}

	@JsonIgnore
	public void setCaption(String caption) {
		this.setPhysicalIdentifierProperty(caption, id-> id.setCaption(caption));
	}

	@JsonIgnore
	public String getDatabaseName() {
		return getPhysicalIdentifierProperty(TablePhysicalIdentifier::getDatabaseName);
	}

	@JsonIgnore
	public void setDatabaseName(String databaseName) {
		this.setPhysicalIdentifierProperty(databaseName, id -> id.setDatabaseName(databaseName));
	}

	@JsonIgnore
	public String getSchemaName() {
		return getPhysicalIdentifierProperty(TablePhysicalIdentifier::getSchemaName);
	}

	@JsonIgnore
	public void setSchemaName(String schemaName) {
		this.setPhysicalIdentifierProperty(schemaName, id -> id.setSchemaName(schemaName));
	}

	@JsonIgnore
	public String getCustomSqlQuery() {
		String customSql = null;
		// Returns null unless the source is a TableCustomSql, including when the source is null.
		if ((m_physicalSource instanceof TableCustomSql)) {
			customSql = ((TableCustomSql)m_physicalSource).getQuery();
		}
		return customSql;
	}

	@JsonIgnore
	public void setCustomSqlQuery(String query) {
		if ((this.m_physicalSource instanceof TableCustomSql)) {
			TableCustomSql id = (TableCustomSql)(this.m_physicalSource);
			id.setQuery(query);
		}
	}

	@JsonIgnore
	public RevisionTableColumn getColumnByLuid(String columnLuid) {
		// Returns the first column whose luid matches, or null when none does. It calls equals on
		// each column's luid, so a column with a null luid throws NullPointerException if the scan
		// reaches it.
		return m_columns.stream().filter(c -> c.getLuid().equals(columnLuid))
		                .findFirst().orElse(null);
	}

	public List<RevisionTableColumn> getColumns() {
		// Returns the live list, so changes the caller makes go straight into this document.
		return m_columns;

	}

	public void setColumns(List<RevisionTableColumn> columns) {
		this.m_columns = columns;
	}

	@JsonIgnore
	public synchronized void setColumn(RevisionTableColumn column) {
		int index = -1;
		for (int i = 0; i < m_columns.size(); i++) {
			RevisionTableColumn currentColumn = m_columns.get(i);
			if (currentColumn.getLuid().equals(column.getLuid())) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			m_columns.add(column);
		} else {
			m_columns.set(index, column);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		RevisionTableRevisableProperties that = (RevisionTableRevisableProperties) o;
		// Compares columns with List.equals, so the same columns in a different order make two
		// instances unequal.
		return Objects.equals(m_name, that.m_name) && Objects.equals(m_physicalSource, that.m_physicalSource) &&
				Objects.equals(m_visible, that.m_visible) && Objects.equals(m_columns, that.m_columns);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_name, m_physicalSource, m_columns, m_visible);
	}

	@Override
	public String toString() {
		// This output omits m_visible, although equals and hashCode include it.
		return "RevisionTableRevisableProperties{" +
				"m_name='" + m_name + '\'' +
				", m_physicalSource=" + m_physicalSource +
				", m_columns=" + m_columns +
				"} " + super.toString();
	}

	@Override
	public RevisionTableRevisableProperties deepCopy() {
		return (RevisionTableRevisableProperties) super.deepCopy();
	}

	/**
	 * Supplies this class from returnedClass as a BasePGJsonbType subclass.
	 */
	public static class PGJsonbType extends BasePGJsonbType {
		@Override
		public Class<RevisionTableRevisableProperties> returnedClass() {
			return RevisionTableRevisableProperties.class;
		}
	}
}
