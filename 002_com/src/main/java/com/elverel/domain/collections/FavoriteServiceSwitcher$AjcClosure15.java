/*
 * Proceeds into getFavoritesByUserContentTypeAndName_aroundBody14 for around advice and returns
 * its result unchanged.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure15 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Two boxed ints are unboxed before the content type and the String. Reordering the slots
        // where the closure is created would break these casts.
        return FavoriteServiceSwitcher.getFavoritesByUserContentTypeAndName_aroundBody14((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (ContentType) state[5], (String) state[6], (JoinPoint) state[7]);
    }
}
