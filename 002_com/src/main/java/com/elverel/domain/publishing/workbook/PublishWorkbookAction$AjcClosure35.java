/*
 * Resumes an intercepted publishWorkbookWithExternalFiles call for AspectJ around advice,
 * forwarding the action, its target, metric, publish context, external file info and item list to
 * the body method.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure35 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure35(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      PublishWorkbookAction target = (PublishWorkbookAction)state[1];
      IMetric metric = (IMetric)state[2];
      IPublishWorkbookContext context = (IPublishWorkbookContext)state[3];
      WorkbookExternalFileInfo externalFileInfo = (WorkbookExternalFileInfo)state[4];
      // The item list is a raw List, so the cast does not check its elements.
      List items = (List)state[5];
      JoinPoint joinPoint = (JoinPoint)state[6];
      // The body's result is returned as is to the advice that invoked proceed.
      return PublishWorkbookAction.publishWorkbookWithExternalFiles_aroundBody34(action, target, metric, context, externalFileInfo, items, joinPoint);
   }
}
