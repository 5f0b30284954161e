/*
 * Proceeds into getTargetViewIdsByUser_aroundBody20 for around advice and returns the body's
 * result.
 */
package com.elverel.domain.collections;

import com.elverel.domain.PagedRequestInfo;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.service.FavoritesService;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FavoriteServiceSwitcher$AjcClosure21 extends AroundClosure {
    public FavoriteServiceSwitcher$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 3 is cast to a raw Optional, so its element type is not checked here. Slot 4
        // carries the PagedRequestInfo.
        return FavoriteServiceSwitcher.getTargetViewIdsByUser_aroundBody20((FavoriteServiceSwitcher) state[0], (FavoritesService) state[1], (IAuthenticatedUser) state[2], (Optional) state[3], (PagedRequestInfo) state[4], (JoinPoint) state[5]);
    }
}
