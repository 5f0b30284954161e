/*
 * Proceeds into addFavoriteForUser_aroundBody4, the CollectionsFavoritesService variant, for
 * around advice.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.IContentItem;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure5 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Two unboxed ints come before the content item in slot 5 and a String in slot 6, and the
        // JoinPoint closes the array at slot 7.
        FavoriteServiceSwitcher.addFavoriteForUser_aroundBody4((FavoriteServiceSwitcher) state[0], (CollectionsFavoritesService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (IContentItem) state[5], (String) state[6], (JoinPoint) state[7]);
        // Null is returned since the body is void.
        return null;
    }
}
