/*
 * Lets AspectJ around advice proceed into getGroupIdsForUsersCrossSite_aroundBody12 on the
 * instance in args[0], passing state[1] as a raw Collection; state[0] is not read.
 */
package com.elverel.domain.user.jpa;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class GroupUserDaoJpa$AjcClosure13 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure13(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      return GroupUserDaoJpa.getGroupIdsForUsersCrossSite_aroundBody12((GroupUserDaoJpa)args[0],(Collection)state[1]);
    }
  }
