/*
 * Proceeds into removeFavoriteFromUser_aroundBody8 for around advice. It is the
 * CollectionsFavoritesService counterpart of closure 11.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure9 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The ints in slots 3, 4 and 6 are unboxed, and slot 5 holds the content type.
        FavoriteServiceSwitcher.removeFavoriteFromUser_aroundBody8((FavoriteServiceSwitcher) state[0], (CollectionsFavoritesService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (ContentType) state[5], Conversions.intValue(state[6]), (JoinPoint) state[7]);
        // Null is returned since the body is void.
        return null;
    }
}
