/*
 * Proceeds into getFavoriteByUserContentIdAndType_aroundBody26 for around advice and returns what
 * the body finds.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure27 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The three int slots (3, 4 and 6) surround the content type in slot 5, and each is
        // unboxed with Conversions.intValue before the call.
        return FavoriteServiceSwitcher.getFavoriteByUserContentIdAndType_aroundBody26((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (ContentType) state[5], Conversions.intValue(state[6]), (JoinPoint) state[7]);
    }
}
