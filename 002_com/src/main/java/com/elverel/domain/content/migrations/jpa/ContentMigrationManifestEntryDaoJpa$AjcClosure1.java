/*
 * Closure that the transaction aspect calls to run the manifest lookup by site id and content
 * token inside its read-only transaction.
 */
package com.elverel.domain.content.migrations.jpa;

import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ContentMigrationManifestEntryDaoJpa$AjcClosure1 extends AroundClosure {
 public ContentMigrationManifestEntryDaoJpa$AjcClosure1(Object[] args) {
  super(args);
 }

 public Object run(Object[] args) {
  Object[] state = super.state;
  ContentMigrationManifestEntryDaoJpa ajc$this = (ContentMigrationManifestEntryDaoJpa) args[0];
  // Slot 1 is the boxed site id, unboxed to int here, and slot 2 is the token.
  return ContentMigrationManifestEntryDaoJpa.findBySiteAndContentToken_aroundBody0(ajc$this, Conversions.intValue(state[1]), (UUID) state[2]);
 }
}
