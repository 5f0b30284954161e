/*
 * Lets AspectJ around advice proceed into doesUserBelongToLicenseUponLoginGroup_aroundBody18 on
 * the instance in args[0], unboxing state[1] and state[2] as ints.
 */
package com.elverel.domain.user.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupUserDaoJpa$AjcClosure19 extends AroundClosure{
    public GroupUserDaoJpa$AjcClosure19(Object[] args) {super(args);}

    public Object run(Object[] args) {
      Object[] state = super.state;
      // The boolean result is boxed for the Object return.
      return Conversions.booleanObject(GroupUserDaoJpa.doesUserBelongToLicenseUponLoginGroup_aroundBody18((GroupUserDaoJpa)args[0],Conversions.intValue(state[1]), Conversions.intValue(state[2])));
    }
  }
