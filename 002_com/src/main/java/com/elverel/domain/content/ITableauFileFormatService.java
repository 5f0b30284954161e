/*
 * Declares one lookup that returns, as a string, a workbook's degradation nodes between a source
 * and a target version for a user.
 */
package com.elverel.domain.content;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;

public interface ITableauFileFormatService {

    String getWorkbookDegradationNodes(IAuthenticatedUser currentUser, IWorkbook workbook,
        String sourceVersion, String targetVersion);

}
