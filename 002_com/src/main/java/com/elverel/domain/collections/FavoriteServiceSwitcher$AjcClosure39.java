/*
 * Proceeds into orderFavorites_aroundBody38, the CollectionsFavoritesService variant, for around
 * advice.
 */
package com.elverel.domain.collections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure39 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 3 and 4 are unboxed ints, and slot 5 is a raw List whose element type is not
        // checked here.
        FavoriteServiceSwitcher.orderFavorites_aroundBody38((FavoriteServiceSwitcher) state[0], (CollectionsFavoritesService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (List) state[5], (JoinPoint) state[6]);
        // Null is returned since the body is void.
        return null;
    }
}
