/*
 * Copies the given devices into a new list and sorts it by display name, ignoring case.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class ConnectedDeviceListViewModel
{
    public final List<ConnectedDeviceViewModel> devices;
    public ConnectedDeviceListViewModel( Collection<ConnectedDeviceViewModel> devices )
    {
        this.devices = new ArrayList<>( devices );
        // ObjectUtils.compare puts null names first, and lowercasing uses the default locale, so
        // "beta", "Alpha" sorts as Alpha, beta.
        this.devices.sort( ( d1, d2 ) -> ObjectUtils.compare( toLower( d1.getDisplayName() ), toLower( d2.getDisplayName() ) ) );
    }

    private static String toLower( String input )
    {
        return input == null ? null : input.toLowerCase();
    }
}
