/*
 * Closure that the transaction aspect calls to delete migrations that expired before the date in
 * state slot 1.
 */
package com.elverel.domain.content.migrations.jpa;

import java.util.Date;

import org.aspectj.runtime.internal.AroundClosure;

public class ContentMigrationDaoJpa$AjcClosure5 extends AroundClosure {
 public ContentMigrationDaoJpa$AjcClosure5(Object[] args) {
  super(args);
 }

 public Object run(Object[] args) {
  Object[] state = super.state;
  ContentMigrationDaoJpa.deleteExpiredMigrations_aroundBody4((ContentMigrationDaoJpa) args[0], (Date) state[1]);
  // The body is void, so the aspect gets null back.
  return null;
 }
}
