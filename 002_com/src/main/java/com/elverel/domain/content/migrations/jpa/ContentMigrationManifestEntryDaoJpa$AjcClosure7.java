/*
 * Closure that the transaction aspect calls to run the manifest delete by site UUID and content
 * migration id.
 */
package com.elverel.domain.content.migrations.jpa;

import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ContentMigrationManifestEntryDaoJpa$AjcClosure7 extends AroundClosure {
 public ContentMigrationManifestEntryDaoJpa$AjcClosure7(Object[] args) {
  super(args);
 }

 public Object run(Object[] args) {
  Object[] state = super.state;
  // Slot 2 holds the id as an Integer, which is unboxed back to int.
  ContentMigrationManifestEntryDaoJpa.deleteBySiteAndContentMigrationId_aroundBody6((ContentMigrationManifestEntryDaoJpa) args[0], (UUID) state[1], Conversions.intValue(state[2]));
  return null;
 }
}
