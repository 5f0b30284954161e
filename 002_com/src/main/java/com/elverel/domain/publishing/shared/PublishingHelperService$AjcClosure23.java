/*
 * Closure whose run takes from state, in slot order, the service, a ConnectionHandler, a
 * VizqlWorkerConnection.UserContext, a List and a parsed Keychain, plus a JoinPoint. It returns
 * checkConnections_aroundBody22's result; state is fixed at construction, and run's args are never
 * read.
 */
package com.elverel.domain.publishing.shared;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerConnection;
import com.elverel.domain.content.connections.ConnectionHandler;
import com.elverel.keychain.Keychain;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishingHelperService$AjcClosure23 extends AroundClosure {
   public PublishingHelperService$AjcClosure23(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishingHelperService.checkConnections_aroundBody22((PublishingHelperService)state[0], (ConnectionHandler)state[1], (VizqlWorkerConnection.UserContext)state[2], (List)state[3], (Keychain)state[4], (JoinPoint)state[5]);
   }
}
