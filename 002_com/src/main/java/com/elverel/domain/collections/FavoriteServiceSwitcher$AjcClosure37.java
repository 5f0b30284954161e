/*
 * Proceeds into getFavoritesCount_aroundBody36 for around advice and returns its count.
 */
package com.elverel.domain.collections;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure37 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure37(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body returns a primitive int, so Conversions.intObject boxes it to fit the Object
        // return type of run. The int argument in slot 3 is unboxed on the way in.
        return Conversions.intObject(FavoriteServiceSwitcher.getFavoritesCount_aroundBody36((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
