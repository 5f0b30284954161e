/*
 * Lets AspectJ around advice proceed into deleteByGroup_aroundBody32 on the instance in args[0],
 * unboxing two ints from state[1] and state[2].
 */
package com.elverel.domain.user.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure33 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure33(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      // Returns null since nothing comes back.
      GroupUserDaoJpa.deleteByGroup_aroundBody32((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), Conversions.intValue(state[2])); return null;
    }
  }
