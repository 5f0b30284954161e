/*
 * Proceeds into orderFavorites_aroundBody40 for around advice. It is the FavoritesService variant
 * matching closure 39.
 */
package com.elverel.domain.collections;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure41 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure41(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Uses the same slot layout as closure 39, except slot 1, which must hold a
        // FavoritesService.
        FavoriteServiceSwitcher.orderFavorites_aroundBody40((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (List) state[5], (JoinPoint) state[6]);
        // Null is returned since the body is void.
        return null;
    }
}
