/*
 * Around-advice closure for setEmbeddedAndAssetKey_aroundBody216, which takes a Workbook and an
 * EncryptedAttribute from the captured state and has no value to return.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.user.auth.EncryptedAttribute;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure217 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure217(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        PublishWorkbookAction.setEmbeddedAndAssetKey_aroundBody216((PublishWorkbookAction) state[0], (Workbook) state[1], (EncryptedAttribute) state[2], (JoinPoint) state[3]);
        // The target returns nothing, so run hands null back to the advice as the proceed result.
        return null;
    }
}
