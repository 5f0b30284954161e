/*
 * Lets AspectJ around advice proceed into isUserMemberOfGroup_aroundBody16 on the instance in
 * args[0], unboxing three ints from state[1] through state[3].
 */
package com.elverel.domain.user.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure17 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure17(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      // The boolean result is boxed because run must return an Object.
      return Conversions.booleanObject(GroupUserDaoJpa.isUserMemberOfGroup_aroundBody16((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3])));
    }
  }
