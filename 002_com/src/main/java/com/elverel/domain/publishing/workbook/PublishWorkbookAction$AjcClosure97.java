/*
 * Lets around advice proceed into createDeleteTaskForTemporaryThumbnails_aroundBody96, returning
 * its result. The state holds a PublishWorkbookAction twice: the first is the target, the second
 * an argument.
 */
package com.elverel.domain.publishing.workbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure97 extends AroundClosure{
   public PublishWorkbookAction$AjcClosure97(Object[] args) { super(args); }

   public Object run(Object[] args) {
      Object[] state = ((Object[])super.state);
      // The list is cast raw, so its element type is not checked here.
      return PublishWorkbookAction.createDeleteTaskForTemporaryThumbnails_aroundBody96((PublishWorkbookAction)state[0], (PublishWorkbookAction)state[1], (List)state[2], (JoinPoint)state[3]);
   }
}
