/*
 * Proceeds into getExistingFavoriteIds_aroundBody34 for around advice and returns its result.
 */
package com.elverel.domain.collections;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FavoriteServiceSwitcher$AjcClosure35 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The ids sit in slot 3 as a raw Collection, and the JoinPoint follows in slot 4.
        return FavoriteServiceSwitcher.getExistingFavoriteIds_aroundBody34((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], (Collection) state[3], (JoinPoint) state[4]);
    }
}
