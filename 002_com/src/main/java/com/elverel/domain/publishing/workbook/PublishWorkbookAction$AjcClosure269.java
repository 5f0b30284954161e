/*
 * Resumes an intercepted deleteEmbeddedDatasources call for AspectJ around advice, handing the
 * datasource service and workbook id to the body method.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.datasources.IDatasourceService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure269 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure269(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IDatasourceService datasourceService = (IDatasourceService)state[1];
      // The workbook id is stored boxed in the Object array, and Conversions.intValue turns it
      // back into the primitive int the body method expects.
      int workbookId = Conversions.intValue(state[2]);
      JoinPoint joinPoint = (JoinPoint)state[3];
      PublishWorkbookAction.deleteEmbeddedDatasources_aroundBody268(action, datasourceService, workbookId, joinPoint);
      // A void body has nothing to return, so run returns null.
      return null;
   }
}
