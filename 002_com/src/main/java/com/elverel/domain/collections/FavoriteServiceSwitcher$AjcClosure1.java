/*
 * Replays addFavoriteByTypeAndId_aroundBody0 when AspectJ around advice proceeds, reading every
 * argument from the closure state.
 */
package com.elverel.domain.collections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteServiceSwitcher$AjcClosure1 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * The args parameter is not read; every argument comes from the state array passed to the
     * constructor.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots are cast in the order they were packed: switcher, CollectionsFavoritesService,
        // user, content type, int id, two Strings, then the JoinPoint.
        FavoriteServiceSwitcher.addFavoriteByTypeAndId_aroundBody0((FavoriteServiceSwitcher) state[0], (CollectionsFavoritesService) state[1], (IAuthenticatedUser) state[2], (ContentType) state[3], Conversions.intValue(state[4]), (String) state[5], (String) state[6], (JoinPoint) state[7]);
        // Null is returned since the body is void.
        return null;
    }
}
