/*
 * Selects which parts createViewModel fills into a workbook view model.
 */
package com.elverel.api.clientxml.viewmodels;

public enum WorkbookViewModelType
{
    SIMPLE,
    USER,
    FULL,
    WORKBOOK_NO_CHILDREN
}
