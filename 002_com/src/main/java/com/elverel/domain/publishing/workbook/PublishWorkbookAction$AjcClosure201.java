/*
 * Lets AspectJ around advice proceed with saving a workbook file through a file storing handler,
 * passing the workbook, publish params, external file info, user, an Optional, a Set and a boolean
 * from the captured state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IUser;

import java.util.Optional;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure201 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure201(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The constructor array must hold ten entries in this order, with slot 8 a boxed Boolean
      // unboxed by Conversions.booleanValue; the save is void, so run returns null.
      PublishWorkbookAction.saveWorkbookFile_aroundBody200((PublishWorkbookAction)state[0], (WorkbookFileStoringHandler)state[1], (IWorkbook)state[2], (PublishWorkbookParams)state[3], (WorkbookExternalFileInfo)state[4], (IUser)state[5], (Optional)state[6], (Set)state[7], Conversions.booleanValue(state[8]), (JoinPoint)state[9]);
      return null;
   }
}
