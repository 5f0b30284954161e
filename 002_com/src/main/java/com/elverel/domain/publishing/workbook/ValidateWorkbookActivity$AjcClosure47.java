/*
 * Closure for around advice on validatePublicWorkbook: run unpacks nine captured slots, calls
 * validatePublicWorkbook_aroundBody46, and returns null because that method is void.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure47 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure47(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot order is activity twice, publish parameters, user, site, raw Optional, raw List,
        // language code, join point; the raw types are cast without checking their element types.
        ValidateWorkbookActivity.validatePublicWorkbook_aroundBody46((ValidateWorkbookActivity) state[0], (ValidateWorkbookActivity) state[1], (PublishWorkbookParams) state[2], (IAuthenticatedUser) state[3], (ISite) state[4], (Optional) state[5], (List) state[6], (LanguageCode) state[7], (JoinPoint) state[8]);
        return null;
    }
}
