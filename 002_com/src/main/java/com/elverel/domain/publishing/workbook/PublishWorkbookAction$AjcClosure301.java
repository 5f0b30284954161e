/*
 * Resumes an intercepted createOrUpdateWorkbookAndAssociatedEntities call for AspectJ around
 * advice. run unpacks twelve captured slots: action, metric, user, context, two strings, an item
 * list, site, existing-workbook Optional, publish date, language code and, last, the join point.
 * It then returns the body method's result unchanged.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure301 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure301(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IMetric metric = (IMetric)state[1];
      IAuthenticatedUser user = (IAuthenticatedUser)state[2];
      IPublishWorkbookContext context = (IPublishWorkbookContext)state[3];
      String first = (String)state[4];
      List items = (List)state[5];
      ISite site = (ISite)state[6];
      Optional existingWorkbook = (Optional)state[7];
      Date publishDate = (Date)state[8];
      // The two String slots, 4 and 9, share a type, so swapping their order when storing would
      // pass the cast yet hand the body the wrong values.
      String second = (String)state[9];
      LanguageCode languageCode = (LanguageCode)state[10];
      JoinPoint joinPoint = (JoinPoint)state[11];
      return PublishWorkbookAction.createOrUpdateWorkbookAndAssociatedEntities_aroundBody300(action, metric, user, context, first, items, site, existingWorkbook, publishDate, second, languageCode, joinPoint);
   }
}
