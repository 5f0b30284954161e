/*
 * Proceeds into getTargetIdsAndFavoriteCountBySiteAndType_aroundBody18 for around advice and
 * returns its result.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure19 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The two ints sit on either side of the content type, in slots 3 and 5, and each is
        // unboxed in place before the call.
        return FavoriteServiceSwitcher.getTargetIdsAndFavoriteCountBySiteAndType_aroundBody18((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), (ContentType) state[4], Conversions.intValue(state[5]), (JoinPoint) state[6]);
    }
}
