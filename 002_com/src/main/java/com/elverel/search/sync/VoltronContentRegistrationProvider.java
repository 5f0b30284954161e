/*
 * Builds a content registration by scanning one fixed package with the reflection-based factory;
 * each get call runs the factory again instead of returning a stored instance.
 */
package com.elverel.search.sync;

import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistrationFactory;

import org.springframework.stereotype.Component;

@Component
public class VoltronContentRegistrationProvider implements IContentRegistrationProvider
{
   @Override
   public IContentRegistration get()
   {
      return ReflectionContentRegistrationFactory.create(new String[]{"com.vallalor.voltron.types"});
   }
}
