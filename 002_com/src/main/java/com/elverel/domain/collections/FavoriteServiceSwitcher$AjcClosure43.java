/*
 * Proceeds into setNameByTypeAndUseableId_aroundBody42 for around advice, rebuilding its arguments
 * from the closure state.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure43 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure43(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 3 is the content type, slot 4 is the int id unboxed through Conversions, and slot 5
        // is a String.
        FavoriteServiceSwitcher.setNameByTypeAndUseableId_aroundBody42((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], (ContentType) state[3], Conversions.intValue(state[4]), (String) state[5], (JoinPoint) state[6]);
        // Null is returned since the body is void.
        return null;
    }
}
