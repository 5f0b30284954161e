/*
 * Exposes a flow's favorites total as a boxed Long.
 */
package com.elverel.domain.content.flows;

public interface IFlowFavoritesInfo {
    Long getFavoritesTotal();
}
