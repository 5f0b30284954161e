/*
 * Replays the local web data connector lookup through the helper service when AspectJ around
 * advice proceeds; state slot 2 is a raw List passed straight through, and the join point sits in
 * slot 3.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.publishing.shared.PublishingHelperService;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure167 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure167(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getLocalWebdataconnectors_aroundBody166((PublishWorkbookAction)state[0], (PublishingHelperService)state[1], (List)state[2], (JoinPoint)state[3]);
   }
}
