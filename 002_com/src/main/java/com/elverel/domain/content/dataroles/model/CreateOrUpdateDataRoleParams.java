/*
 * Bundle of the inputs for creating or updating a data role, namely project id, name, description
 * and field concept, set once in the constructor and read back through getters.
 */
package com.elverel.domain.content.dataroles.model;

public final class CreateOrUpdateDataRoleParams {
    /**
     * Boxed Integer, so a null project id can be passed; no argument is checked here.
     */
    private final Integer m_projectId;
    private final String m_name;
    private final String m_description;
    private final FieldConcept m_fieldConcept;

    /**
     * Parameters run project id, name, description, field concept, which differs from the
     * assignment order below; callers must follow the parameter order.
     */
    public CreateOrUpdateDataRoleParams(Integer projectId, String name, String description,
                                        FieldConcept fieldConcept) {
        this.m_projectId = projectId;
        this.m_name = name;
        this.m_fieldConcept = fieldConcept;
        this.m_description = description;
    }

    public Integer getProjectId() { return m_projectId; }

    public String getName() {
        return m_name;
    }

    public FieldConcept getFieldConcept() {
        return m_fieldConcept;
    }

    public String getDescription() {
        return m_description;
    }
}
