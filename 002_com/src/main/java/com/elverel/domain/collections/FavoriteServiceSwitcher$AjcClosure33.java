/*
 * Proceeds into getFavoritesForUser_aroundBody32 for around advice and returns its result.
 */
package com.elverel.domain.collections;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FavoriteServiceSwitcher$AjcClosure33 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // As in closure 31, slot 3 is cast to Integer rather than unboxed through Conversions.
        return FavoriteServiceSwitcher.getFavoritesForUser_aroundBody32((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], (Integer) state[3], (JoinPoint) state[4]);
    }
}
