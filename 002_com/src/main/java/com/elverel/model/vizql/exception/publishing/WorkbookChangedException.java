/*
 * Checked exception that carries only a message and marks a workbook as changed.
 */
package com.elverel.model.vizql.exception.publishing;

public class WorkbookChangedException extends Exception
{
    public WorkbookChangedException(String message)
    {
        super(message);
    }
}
