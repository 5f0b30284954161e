/*
 * Proceeds into getFavoriteIdsForContentIndexing_aroundBody24 for around advice and returns its
 * result.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure25 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 3 is a raw Collection, slots 4 and 5 are unboxed ints, and slot 6 is the content
        // type. The JoinPoint comes last, in slot 7.
        return FavoriteServiceSwitcher.getFavoriteIdsForContentIndexing_aroundBody24((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], (Collection) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (ContentType) state[6], (JoinPoint) state[7]);
    }
}
