/*
 * Proceeds into getFavoritesForIds_aroundBody22 for around advice and returns its result.
 */
package com.elverel.domain.collections;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FavoriteServiceSwitcher$AjcClosure23 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The ids arrive as a raw Collection in slot 3, and their element type is not checked at
        // this cast.
        return FavoriteServiceSwitcher.getFavoritesForIds_aroundBody22((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], (Collection) state[3], (JoinPoint) state[4]);
    }
}
