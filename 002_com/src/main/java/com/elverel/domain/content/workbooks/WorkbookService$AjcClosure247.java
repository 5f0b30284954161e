/*
 * Resumes recordDownloadWorkbook through the _aroundBody246 body using only captured state. Slot 0
 * holds the receiving service, and slots 1 to 6 follow the same layout as the args[0] variant.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure247 extends AroundClosure {

    public WorkbookService$AjcClosure247(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WorkbookService service = (WorkbookService) state[0];
        IAuthenticatedUser user = (IAuthenticatedUser) state[1];
        // Slot 2 holds a boxed boolean, which Conversions.booleanValue unboxes before the call.
        boolean flag = Conversions.booleanValue(state[2]);
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity = (com.elverel.domain.content.workbooks.entity.Workbook) state[3];
        File file = (File) state[4];
        IWorkbook workbook = (IWorkbook) state[5];
        // The service from state is passed straight through as the receiver, and run returns null
        // because the body is void.
        WorkbookService.recordDownloadWorkbook_aroundBody246(service, user, flag, workbookEntity, file, workbook, (JoinPoint) state[6]);
        return null;
    }
}
