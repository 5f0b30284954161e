/*
 * Around-advice closure that proceeds into encryptAttribute_aroundBody214, passing the captured
 * action, IEncryptedAttributesService, string and join point, and returns whatever that method
 * returns.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.encryption.IEncryptedAttributesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure215 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure215(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot order must match the array given to the constructor: 0 action, 1 service, 2 string,
        // 3 join point.
        return PublishWorkbookAction.encryptAttribute_aroundBody214((PublishWorkbookAction) state[0], (IEncryptedAttributesService) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}
