/*
 * Resumes recordDownloadWorkbook when advice proceeds, forwarding two service references, the
 * user, a boolean, a workbook entity, a file and an IWorkbook from captured state to
 * recordDownloadWorkbook_aroundBody242.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure243 extends AroundClosure {

    public WorkbookService$AjcClosure243(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WorkbookService thisService = (WorkbookService) state[0];
        WorkbookService targetService = (WorkbookService) state[1];
        IAuthenticatedUser user = (IAuthenticatedUser) state[2];
        // Conversions.booleanValue unboxes the flag in slot 3. The entity in slot 4 is named by
        // its full path in the entity package, which keeps it distinct from the IWorkbook in slot
        // 6.
        boolean flag = Conversions.booleanValue(state[3]);
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity = (com.elverel.domain.content.workbooks.entity.Workbook) state[4];
        File file = (File) state[5];
        IWorkbook workbook = (IWorkbook) state[6];
        // The body returns nothing, so run returns null and advice that calls proceed gets null
        // back.
        WorkbookService.recordDownloadWorkbook_aroundBody242(thisService, targetService, user, flag, workbookEntity, file, workbook, (JoinPoint) state[7]);
        return null;
    }
}
