/*
 * Resumes an intercepted addContentToContainer call on the location service for AspectJ around
 * advice, unpacking user, container params, content params, a flag and a text value before running
 * the body method.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure285 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure285(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      ILocationService locationService = (ILocationService)state[1];
      IAuthenticatedUser user = (IAuthenticatedUser)state[2];
      IContainerParams containerParams = (IContainerParams)state[3];
      ContentParams contentParams = (ContentParams)state[4];
      // The flag is stored boxed, and Conversions.booleanValue restores the primitive boolean the
      // body method takes.
      boolean flag = Conversions.booleanValue(state[5]);
      String text = (String)state[6];
      JoinPoint joinPoint = (JoinPoint)state[7];
      PublishWorkbookAction.addContentToContainer_aroundBody284(action, locationService, user, containerParams, contentParams, flag, text, joinPoint);
      // Adding content returns nothing, so run yields null.
      return null;
   }
}
