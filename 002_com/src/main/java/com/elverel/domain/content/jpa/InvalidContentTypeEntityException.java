package com.elverel.domain.content.jpa;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * Exception for when an entity class missing the {@link javax.persistence.Table Table} annotation is mapped to a
 * {@link com.elverel.domain.content.ContentType ContentType}
 */
public class InvalidContentTypeEntityException extends DomainException {
   public InvalidContentTypeEntityException(Class<?> contentTypeEntity) {
      // The message names the class by its fully qualified name. contentTypeEntity must be
      // non-null, or getName throws before the exception is built.
      super(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, contentTypeEntity.getName() + " is not a valid entity type. It's missing the @Table annotation.");
   }
}
