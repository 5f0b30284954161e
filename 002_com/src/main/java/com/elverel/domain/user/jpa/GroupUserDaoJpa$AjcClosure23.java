/*
 * Lets AspectJ around advice proceed into addUserToGroup_aroundBody22 on the instance in args[0],
 * unboxing three ints from state[1] through state[3].
 */
package com.elverel.domain.user.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure23 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure23(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      // Returns null because the target call yields no value.
      GroupUserDaoJpa.addUserToGroup_aroundBody22((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3])); return null;
    }
  }
