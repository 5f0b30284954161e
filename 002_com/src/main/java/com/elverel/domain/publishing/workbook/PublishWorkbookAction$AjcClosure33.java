/*
 * Resumes an intercepted mustUploadExternalFilesForPublishWorkbook call for AspectJ around advice,
 * passing the action, its target, a metric, the publish params and the external file info to the
 * body method.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure33 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure33(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      PublishWorkbookAction target = (PublishWorkbookAction)state[1];
      IMetric metric = (IMetric)state[2];
      PublishWorkbookParams params = (PublishWorkbookParams)state[3];
      WorkbookExternalFileInfo externalFileInfo = (WorkbookExternalFileInfo)state[4];
      JoinPoint joinPoint = (JoinPoint)state[5];
      // The body yields a primitive boolean, which Conversions.booleanObject boxes so run can
      // return it as an Object. A true result comes back as a Boolean holding true.
      return Conversions.booleanObject(PublishWorkbookAction.mustUploadExternalFilesForPublishWorkbook_aroundBody32(action, target, metric, params, externalFileInfo, joinPoint));
   }
}
