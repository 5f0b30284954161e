/*
 * Lets AspectJ around advice proceed into deleteByUser_aroundBody28 on the instance in args[0],
 * unboxing only one int, from state[1].
 */
package com.elverel.domain.user.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure29 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure29(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      // Returns null since nothing comes back.
      GroupUserDaoJpa.deleteByUser_aroundBody28((GroupUserDaoJpa)args[0],Conversions.intValue(state[1])); return null;
    }
  }
