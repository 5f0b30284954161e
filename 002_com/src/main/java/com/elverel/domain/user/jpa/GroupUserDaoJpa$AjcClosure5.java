/*
 * Lets AspectJ around advice proceed into getNumberOfUsersForGroupNoGuest_aroundBody4 on the
 * instance in args[0], unboxing state[1] and state[2] as ints.
 */
package com.elverel.domain.user.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure5 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure5(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      // The long result is boxed because run must return an Object.
      return Conversions.longObject(GroupUserDaoJpa.getNumberOfUsersForGroupNoGuest_aroundBody4((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), Conversions.intValue(state[2])));
    }
  }
