/*
 * Proceeds into getTotalFavoritesForContentMap_aroundBody28 for around advice and returns the
 * body's result.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FavoriteServiceSwitcher$AjcClosure29 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The ids come as a raw Collection in slot 3 and the content type in slot 4, so neither
        // slot needs unboxing.
        return FavoriteServiceSwitcher.getTotalFavoritesForContentMap_aroundBody28((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], (Collection) state[3], (ContentType) state[4], (JoinPoint) state[5]);
    }
}
