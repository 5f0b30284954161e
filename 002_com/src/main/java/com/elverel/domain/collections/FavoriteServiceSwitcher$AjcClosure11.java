/*
 * Lets around advice on removeFavoriteFromUser proceed into aroundBody10, the FavoritesService
 * variant, rebuilding its arguments from the closure state.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure11 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 3, 4 and 6 hold boxed ints that Conversions.intValue unboxes, and slot 5 holds the
        // content type.
        FavoriteServiceSwitcher.removeFavoriteFromUser_aroundBody10((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (ContentType) state[5], Conversions.intValue(state[6]), (JoinPoint) state[7]);
        // Null is returned since the body is void.
        return null;
    }
}
