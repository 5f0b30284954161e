package com.elverel.search.sync;

import com.vallalor.voltron.types.registration.IContentRegistration;

/**
 * Provides the content type registration.
 */
public interface IContentRegistrationProvider {
   /**
    * OriginalContentService calls this once, in its constructor, and keeps the returned
    * registration.
    */
   IContentRegistration get();
}
