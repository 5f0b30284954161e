/*
 * Proceeds into getTargetIdsByUserAndType_aroundBody16 for around advice and returns its result.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FavoriteServiceSwitcher$AjcClosure17 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // All five slots are reference types, so each is cast directly without unboxing: switcher,
        // service, user, content type and JoinPoint.
        return FavoriteServiceSwitcher.getTargetIdsByUserAndType_aroundBody16((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], (ContentType) state[3], (JoinPoint) state[4]);
    }
}
