/*
 * Resumes an encryptAttribute call on the encrypted attributes service. It passes the captured
 * action, service, attribute string and join point to encryptAttribute_aroundBody80 and returns
 * the result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.encryption.IEncryptedAttributesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure81 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure81(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		IEncryptedAttributesService encryptedAttributesService = (IEncryptedAttributesService) state[1];
		// Slot 2 holds the string handed to the service for encryption, and slot 1 holds the
		// service itself.
		String attributeToEncrypt = (String) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		return PublishWorkbookAction.encryptAttribute_aroundBody80(ajc$this, encryptedAttributesService, attributeToEncrypt, thisJoinPoint);
	}
}
