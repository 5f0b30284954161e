/*
 * Closure that the transaction aspect calls to run the body of the four-argument find once its
 * read-only transaction is in place.
 */
package com.elverel.domain.content.migrations.jpa;

import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ContentMigrationDaoJpa$AjcClosure1 extends AroundClosure {
 public ContentMigrationDaoJpa$AjcClosure1(Object[] args) {
  super(args);
 }

 public Object run(Object[] args) {
  Object[] state = super.state;
  ContentMigrationDaoJpa ajc$this = (ContentMigrationDaoJpa) args[0];
  // State slots 1 to 4 hold the arguments in the order find stored them, and slot 1 is unboxed
  // back to int.
  return ContentMigrationDaoJpa.find_aroundBody0(ajc$this, Conversions.intValue(state[1]), (String) state[2], (String) state[3], (UUID) state[4]);
 }
}
