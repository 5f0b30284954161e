/*
 * Resumes an intercepted createEmbeddedDatasource call on the datasource embedder for AspectJ
 * around advice. run unpacks ten captured slots, converting two primitive ints back from their
 * boxed form. It then calls the body method and boxes its int result so it can be returned as an
 * Object.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.publishing.datasource.IDatasourceEmbedder;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.DatasourceInfo;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure279 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure279(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IDatasourceEmbedder datasourceEmbedder = (IDatasourceEmbedder)state[1];
      IAuthenticatedUser user = (IAuthenticatedUser)state[2];
      // Slots 3 and 8 hold boxed ints, and Conversions.intValue unboxes each so the body method
      // receives primitives. Slot 5 stays a nullable Integer.
      int firstValue = Conversions.intValue(state[3]);
      IContainerParams containerParams = (IContainerParams)state[4];
      Integer id = (Integer)state[5];
      Date publishDate = (Date)state[6];
      DatasourceInfo datasourceInfo = (DatasourceInfo)state[7];
      int secondValue = Conversions.intValue(state[8]);
      JoinPoint joinPoint = (JoinPoint)state[9];
      // The int result is wrapped by Conversions.intObject, so 15 from the body reaches the advice
      // as Integer 15.
      return Conversions.intObject(PublishWorkbookAction.createEmbeddedDatasource_aroundBody278(action, datasourceEmbedder, user, firstValue, containerParams, id, publishDate, datasourceInfo, secondValue, joinPoint));
   }
}
