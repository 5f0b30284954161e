/*
 * Closure for around advice on verifyVersionCompatibility: run passes the captured activity (slots
 * 0 and 1), a string, a language code and the join point to
 * verifyVersionCompatibility_aroundBody18.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure19 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        ValidateWorkbookActivity.verifyVersionCompatibility_aroundBody18((ValidateWorkbookActivity) state[0], (ValidateWorkbookActivity) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
        // Returns null because the body method is void.
        return null;
    }
}
