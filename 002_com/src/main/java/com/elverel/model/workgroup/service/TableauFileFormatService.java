/*
 * Answers workbook degradation requests by passing the user, workbook, output file name and
 * current version string straight to TransientSessionUtil and returning its string result.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.content.ITableauFileFormatService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.util.TransientSessionUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TableauFileFormatService implements ITableauFileFormatService
{
    private final TransientSessionUtil m_transientSessionUtil;

    @Autowired
    public TableauFileFormatService(TransientSessionUtil transientSessionUtil)
    {
        m_transientSessionUtil = transientSessionUtil;
    }

    @Override
    public String getWorkbookDegradationNodes(IAuthenticatedUser authenticatedUser, IWorkbook workbook,
            String outputFileName, String currentVersionString)
    {
        // No checks or transformation happen here, so any null handling or exceptions come
        // entirely from TransientSessionUtil.
        return m_transientSessionUtil.getWorkbookDegradations(authenticatedUser, workbook, outputFileName, currentVersionString);
    }
}
