/*
 * Holds the description of a field concept: its URIs, localized names, name pattern, data types,
 * field roles, default formats, value characteristics, owner, timestamps, value source, data role
 * id and key. The constructor stores each argument as given and every getter returns the stored
 * reference, so lists and Date objects passed in stay shared with the caller. getDatasourceId is
 * the one derived getter and reads through the value source.
 */
package com.elverel.domain.content.dataroles.model;

import java.util.Date;
import java.util.List;

public class FieldConcept {

    private final String m_uri;
    private final String m_objectConceptUri;
    private final List<Name> m_names;
    private final NameCharacteristics m_nameCharacteristics;
    private final String m_description;
    private final String m_parentFieldConceptUri;
	private final List<DataType> m_dataTypes;
	private final List<FieldRole> m_fieldRoles;;
	private final List<String> m_defaultFormats;
	private final ValuesCharacteristics m_valuesCharacteristics;
	private final String m_ownerId;
    private final Date m_createdAt;
    private final Date m_updatedAt;
    /**
     * Nullable; getDatasourceId depends on it.
     */
    private final ValueSource m_valueSource;
    /**
     * Boxed, so it can be null; ListFieldConceptsResponseModel.getDataRoleIds skips ids that are
     * null or not above zero.
     */
    private final Integer m_dataRoleId;
    private final String m_key;

    /**
     * Takes sixteen arguments with several same-typed neighbours, such as uri and
     * objectConceptUri, or createdAt and updatedAt, so a swap still compiles; nothing is
     * validated.
     */
    public FieldConcept (
            String uri, String objectConceptUri, List<Name> names, 
            NameCharacteristics nameCharacteristics, String description, 
            String parentFieldConceptUri, List<DataType> dataTypes, 
            List<FieldRole> fieldRoles, List<String> defaultFormats, 
            ValuesCharacteristics valuesCharacteristics, String ownerId,
            Date createdAt, Date updatedAt, ValueSource valueSource, 
            Integer dataRoleId, String key) {
        
        this.m_uri = uri;
        this.m_objectConceptUri = objectConceptUri;
        this.m_names = names;
        this.m_nameCharacteristics = nameCharacteristics;
        this.m_description = description;
        this.m_parentFieldConceptUri = parentFieldConceptUri;
	    this.m_dataTypes = dataTypes;
	    this.m_fieldRoles = fieldRoles;
	    this.m_defaultFormats = defaultFormats;
	    this.m_valuesCharacteristics = valuesCharacteristics;
	    this.m_ownerId = ownerId;
	    this.m_createdAt = createdAt;
	    this.m_updatedAt = updatedAt;
	    this.m_valueSource = valueSource;
	    this.m_dataRoleId = dataRoleId;
	    this.m_key = key;
    }
    
    public String getUri() { return m_uri; }
    public String getObjectConceptUri() { return m_objectConceptUri; }
    public List<Name> getNames() { return m_names; }
    public NameCharacteristics getNameCharacteristics() { return m_nameCharacteristics; }
    public String getDescription() { return m_description; }
    public String getParentFieldConceptUri() { return m_parentFieldConceptUri; }
    public List<DataType> getDataTypes() { return m_dataTypes; }
    public List<FieldRole> getFieldRoles() { return m_fieldRoles; }
    public List<String> getDefaultFormats() { return m_defaultFormats; }
    public ValuesCharacteristics getValuesCharacteristics() { return m_valuesCharacteristics; }
    public String getOwnerId() { return m_ownerId; }
    public Date getCreatedAt() { return m_createdAt; }
    public Date getUpdatedAt() { return m_updatedAt; }
    public ValueSource getValueSource() { return m_valueSource; }
    public Integer getDataRoleId() { return m_dataRoleId; }
    /**
     * Returns the value source's datasourceId field, or null when no value source is set; a
     * concept whose value source has datasourceId 12 yields 12.
     */
    public Integer getDatasourceId() { return m_valueSource != null
            ? m_valueSource.datasourceId
            : null; }
    public String getKey() { return m_key; }
}
