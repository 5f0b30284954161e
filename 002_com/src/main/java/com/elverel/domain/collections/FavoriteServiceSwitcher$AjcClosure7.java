/*
 * Proceeds into addFavoriteForUser_aroundBody6 for around advice. It matches closure 5, except
 * that slot 1 holds a FavoritesService.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.IContentItem;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure7 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The casts follow the packing order exactly, so adding a slot where the closure is built
        // would shift every later cast.
        FavoriteServiceSwitcher.addFavoriteForUser_aroundBody6((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (IContentItem) state[5], (String) state[6], (JoinPoint) state[7]);
        // Null is returned since the body is void.
        return null;
    }
}
