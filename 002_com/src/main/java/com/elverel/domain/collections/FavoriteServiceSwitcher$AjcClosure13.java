/*
 * Proceeds into getFavorites_aroundBody12 for around advice and hands its result straight back, so
 * the advice sees the favorites exactly as the body built them.
 */
package com.elverel.domain.collections;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure13 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The three int slots, 3 to 5, are unboxed, and the JoinPoint in the last slot is passed
        // through unchanged.
        return FavoriteServiceSwitcher.getFavorites_aroundBody12((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
    }
}
