/*
 * Resumes recordDownloadWorkbook through the _aroundBody244 body. The receiver comes from args[0],
 * and the user, a boolean, the workbook entity, a file, an IWorkbook and the join point come from
 * state slots 1 to 6.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure245 extends AroundClosure {

    public WorkbookService$AjcClosure245(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Reading the receiver from the proceed arguments lets advice redirect the call to another
        // service, while the recorded values stay as captured.
        WorkbookService target = (WorkbookService) args[0];
        Object[] state = this.state;
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        boolean flag = Conversions.booleanValue(state[2]);
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity = (com.elverel.domain.content.workbooks.entity.Workbook) state[3];
        File file = (File) state[4];
        IWorkbook workbook = (IWorkbook) state[5];
        // The body is void, so run hands back null.
        WorkbookService.recordDownloadWorkbook_aroundBody244(target, user, flag, workbookEntity, file, workbook, (JoinPoint) state[6]);
        return null;
    }
}
