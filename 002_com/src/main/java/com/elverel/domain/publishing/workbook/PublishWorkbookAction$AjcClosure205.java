/*
 * Lets AspectJ around advice proceed with updating revision metadata for a site and an Optional;
 * state slots 0 and 1 both hold PublishWorkbookAction instances.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.site.ISite;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure205 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure205(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The wrapped update is void, so null is returned.
      PublishWorkbookAction.updateRevisionMetadata_aroundBody204((PublishWorkbookAction)state[0], (PublishWorkbookAction)state[1], (ISite)state[2], (Optional)state[3], (JoinPoint)state[4]);
      return null;
   }
}
