/*
 * An AspectJ around closure that, when run, passes the interceptor from the run arguments, plus
 * the command parameters and command result from its stored state, to
 * AccessViewInterceptor.postProcess_aroundBody0 and returns that call's result.
 */
package com.elverel.model.vizql.service.command;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;

import org.aspectj.runtime.internal.AroundClosure;

public class AccessViewInterceptor$AjcClosure1 extends AroundClosure {
    public AccessViewInterceptor$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AccessViewInterceptor interceptor = (AccessViewInterceptor)args[0];
        // State slots 1 and 2 hold the parameters and the result. Slot 0 is not read, because the
        // interceptor comes from args[0].
        CommandParams params = (CommandParams)state[1];
        VizqlWorkerCommand.CommandResult result = (VizqlWorkerCommand.CommandResult)state[2];
        return AccessViewInterceptor.postProcess_aroundBody0(interceptor, params, result);
    }
}
