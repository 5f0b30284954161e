package com.elverel.domain.content.workbooks.identifier;

/**
 * WorkbookIdentifierType describes the two ways that
 * a workbook may be referenced.
 */
public enum WorkbookIdentifierType
{
    /**
     * Identifies a workbook by its LUID and needs no project.
     */
    LUID,
    /**
     * Names are unique only within a project, so a project id may be required.
     */
    NAME
}
