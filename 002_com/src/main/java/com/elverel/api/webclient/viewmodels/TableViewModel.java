/*
 * Wraps a table domain object together with view models built elsewhere: its database, columns,
 * contact, certifier and data quality indicators. Most getters delegate to the table and format
 * creation and update dates as ISO 8601 text. The deprecated certification getters work from the
 * certification indicator list instead of a stored flag. A table counts as certified when any
 * indicator is active, and its note is the message of an active indicator.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.tables.ITable;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class TableViewModel
{
    private final ITable m_table;
    private final TableDatabaseViewModel m_database;
    private final List<ColumnViewModel> m_columns;
    private final UserViewModel m_contact;
    private final List<DataQualityIndicatorViewModel> m_dataQualityWarning;
    private final List<DataQualityIndicatorViewModel> m_dataQualityCertifications;
    private final UserViewModel m_certifier;
    private final String m_graphQLId;
    private final Long m_containerId;

    /**
     * All arguments are stored as given. The certification list must not be null, because
     * getIsCertified and getCertificationNote stream it without a check.
     */
    public TableViewModel(ITable table, TableDatabaseViewModel database, List<ColumnViewModel> columns, UserViewModel contact,
                          List<DataQualityIndicatorViewModel> dataQualityWarning,
                          List<DataQualityIndicatorViewModel> dataQualityCertifications,
                          UserViewModel certifier, String graphQLId, Long containerId)
	{
	    m_table = table;
	    m_database = database;
	    m_columns = columns;
	    m_contact = contact;
	    m_dataQualityWarning = dataQualityWarning;
	    m_dataQualityCertifications = dataQualityCertifications;
	    m_certifier = certifier;
	    m_graphQLId = graphQLId;
	    m_containerId = containerId;
	}
    
    public String getName()
    {
		return m_table.getName();
    }
    
    public String getFullName()
    {
    	return m_table.getFullName();
    }

    public String getLuid()
    {
        return m_table.getLuid();
    }

    public String getCreatedAt()
    {
        return TimeFormats.ISO8601.formatDate( m_table.getCreatedAt() );
    }

    public String getUpdatedAt()
    {
        return TimeFormats.ISO8601.formatDate( m_table.getUpdatedAt() );
    }

    @Deprecated
    public boolean getIsCertified()
    {
        // An empty certification list, or one with no active entries, gives false; a single active
        // entry is enough for true.
        return m_dataQualityCertifications.stream().anyMatch(DataQualityIndicatorViewModel::getIsActive);
    }

    public String getDescription() { return m_table.getDescription(); }

    public Collection<String> getTags()
    {
        return m_table.getTags();
    }

    public TableDatabaseViewModel getDatabase()
    {
        return m_database;
    }
    
    public int getId()
    {
        return m_table.getId();
    }

    public int getSiteId()
    {
        return m_table.getSiteId();
    }

    /**
     * Always returns TABLE, whatever the wrapped object is.
     */
    public ContentType getType()
    {
        return ContentType.TABLE;
    }
    
    public String getSiteLuid()
    {
        return m_table.getSiteLuid();
    }

    public String getSyncToken()
    {
    	return m_table.getSyncToken();
    }
    
    public UserViewModel getContact()
    {
        return m_contact;
    }
    
    public List<ColumnViewModel> getColumns()
    {
        return m_columns;
    }

    @Deprecated
    public String getCertificationNote()
    {
        // Keeps active indicators, drops those with a null message, and returns one of the
        // messages left. With two active indicators whose messages are null and "Verified", the
        // result is "Verified"; with nothing left, the result is null.
        return m_dataQualityCertifications.stream().filter(DataQualityIndicatorViewModel::getIsActive).map(ind -> ind.getMessage())
                    .filter(Objects::nonNull).findAny().orElse(null);
    }

    /**
     * The certifier is passed in separately and is not derived from the certification list.
     */
    @Deprecated
    public UserViewModel getCertifier() { return m_certifier; }

    public List<DataQualityIndicatorViewModel> getDataQualityWarning()
    {
    	return m_dataQualityWarning;
    }
    
    public List<DataQualityIndicatorViewModel> getDataQualityCertifications()
    {
    	return m_dataQualityCertifications;
    }
    
    public String getGraphQLId()
    {
    	return m_graphQLId;
    }

    public int getDownstreamDataSourceCount() {
        return m_table.getDownstreamDataSourceCount();
    }

    public int getDownstreamWorkbookCount() {
        return m_table.getDownstreamWorkbookCount();
    }

    /**
     * Unlike the certification getters, the two warning flags come straight from the table, not
     * from the warning indicator list.
     */
    @Deprecated
    public boolean getHasActiveDataQualityWarning() {
        return m_table.getHasActiveDataQualityWarning();
    }

    @Deprecated
    public boolean getHasSevereDataQualityWarning() {
        return m_table.getHasSevereDataQualityWarning();
    }

    /**
     * Nullable; it is null when the table was built without a container id.
     */
    public Long getContainerId() {
        return m_containerId;
    }
}
