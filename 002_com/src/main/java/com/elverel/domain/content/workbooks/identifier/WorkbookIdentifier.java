/*
 * Value type that names a workbook either by LUID or by name, with an optional project id for
 * names, and has no setters. The private constructor is reached only through the factories, which
 * fix the type. It rejects a null identifier and turns a null project id into an empty Optional,
 * so the project id is never null.
 */
package com.elverel.domain.content.workbooks.identifier;

import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.Optional;

/**
 * WorkbookIdentifier contains the attributes required to identify a workbook.
 * The identifier may be for a LUID or for a name (the latter requires special
 * treatment to be unique and may require a project id).
 */
public final class WorkbookIdentifier
{
    private String m_identifier;
    private WorkbookIdentifierType m_type;
    private Optional<Integer> m_projectId;

    private WorkbookIdentifier(String identifier,
            WorkbookIdentifierType type,
            Optional<Integer> projectId)
    {
        // Only null is rejected here; an empty string passes this check.
        if (identifier == null)
        {
            throw new InvalidParameterException(
                    CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    "A workbook identifier is required");
        }

        m_identifier = identifier;
        m_type = type;
        // Turning null into an empty Optional lets isMissingProjectId call isEmpty without a null
        // check.
        m_projectId = (projectId == null) ? Optional.empty() : projectId;
    }

    public static WorkbookIdentifier createLuidIdentifier(String luid)
    {
        return new WorkbookIdentifier(luid, WorkbookIdentifierType.LUID, Optional.empty());
    }

    public static WorkbookIdentifier createNameIdentifier(String name)
    {
        return new WorkbookIdentifier(name, WorkbookIdentifierType.NAME, Optional.empty());
    }

    /**
     * ofNullable makes a null project id behave like the one-argument form, so the project id
     * counts as missing.
     */
    public static WorkbookIdentifier createNameIdentifier(String name, Integer projectId)
    {
        return new WorkbookIdentifier(name, WorkbookIdentifierType.NAME, Optional.ofNullable(projectId));
    }

    public String getIdentifier()
    {
        return m_identifier;
    }

    public WorkbookIdentifierType getType()
    {
        return m_type;
    }

    public Optional<Integer> getProjectId()
    {
        return m_projectId;
    }

    public boolean isMissingProjectId()
    {
        return m_projectId.isEmpty();
    }
}
