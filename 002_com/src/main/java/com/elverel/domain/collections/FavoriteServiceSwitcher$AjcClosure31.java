/*
 * Proceeds into deleteByUser_aroundBody30 for around advice, then returns null because the body is
 * void.
 */
package com.elverel.domain.collections;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FavoriteServiceSwitcher$AjcClosure31 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 3 is cast to Integer instead of being unboxed with Conversions.intValue, unlike the
        // int slots in most of the other closures.
        FavoriteServiceSwitcher.deleteByUser_aroundBody30((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], (Integer) state[3], (JoinPoint) state[4]);
        return null;
    }
}
