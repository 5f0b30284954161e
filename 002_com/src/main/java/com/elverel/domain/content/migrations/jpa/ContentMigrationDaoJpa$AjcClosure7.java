/*
 * Closure that the transaction aspect calls to delete every migration of the site UUID in state
 * slot 1; it returns null because the body is void.
 */
package com.elverel.domain.content.migrations.jpa;

import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;

public class ContentMigrationDaoJpa$AjcClosure7 extends AroundClosure {
 public ContentMigrationDaoJpa$AjcClosure7(Object[] args) {
  super(args);
 }

 public Object run(Object[] args) {
  Object[] state = super.state;
  ContentMigrationDaoJpa.deleteBySite_aroundBody6((ContentMigrationDaoJpa) args[0], (UUID) state[1]);
  return null;
 }
}
