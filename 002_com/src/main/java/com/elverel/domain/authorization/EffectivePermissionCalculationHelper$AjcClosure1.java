/*
 * Wraps the helper and the owner-lookup arguments as an AspectJ around closure; run calls
 * getOwnerInfoBody, taking the helper from args[0] and the authorizable type and content ids from
 * the stored state at indexes 1 and 2.
 */
package com.elverel.domain.authorization;

import java.util.Set;

import org.aspectj.runtime.internal.AroundClosure;

public class EffectivePermissionCalculationHelper$AjcClosure1 extends AroundClosure {

        public EffectivePermissionCalculationHelper$AjcClosure1(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            return EffectivePermissionCalculationHelper.getOwnerInfoBody((EffectivePermissionCalculationHelper)
                    args[0],
                    (com.elverel.domain.content.AuthorizableType)
                    state[1], (Set)state[2]);
        }

    }
