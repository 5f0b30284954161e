/*
 * Supplies the error codes for workbook template failures; its single constant,
 * GET_TEMPLATES_FAILED, reports 420000 through getErrorCode.
 */
package com.elverel.dashboard.starters.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum WorkbookTemplateErrorCode implements IErrorCode 
{
    GET_TEMPLATES_FAILED(420000);

    private int m_errorCode;
    
    private WorkbookTemplateErrorCode(final int errorCode) 
    {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode() 
    {
        return m_errorCode;
    }

}
