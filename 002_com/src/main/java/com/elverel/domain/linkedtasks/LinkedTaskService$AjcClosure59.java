/*
 * AspectJ around-advice closure: proceeding runs the body of updateServerSetting with the captured
 * user, a setting and a flag.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class LinkedTaskService$AjcClosure59 extends AroundClosure {

    public LinkedTaskService$AjcClosure59(Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        // state[3] is cast to Boolean, not unboxed, so a null flag reaches the body as null. The
        // method returns nothing, so run returns null.
        LinkedTaskService.updateServerSetting_aroundBody58(((LinkedTaskService)args[0]),((IAuthenticatedUser)state[1]),((GlobalSetting.Setting)state[2]),((Boolean)state[3]));
        return null;
    }
}
