/*
 * Proceeds into addFavoriteByTypeAndId_aroundBody2 for around advice. It is the FavoritesService
 * counterpart of the body replayed by FavoriteServiceSwitcher$AjcClosure1.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure3 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 1 must hold a FavoritesService here, not the CollectionsFavoritesService used by
        // closure 1. The int id in slot 4 is unboxed.
        FavoriteServiceSwitcher.addFavoriteByTypeAndId_aroundBody2((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], (ContentType) state[3], Conversions.intValue(state[4]), (String) state[5], (String) state[6], (JoinPoint) state[7]);
        // Null is returned since the body is void.
        return null;
    }
}
