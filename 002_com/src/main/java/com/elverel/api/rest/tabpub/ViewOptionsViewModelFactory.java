/*
 * Converts view-option domain data into TsResponse envelopes for the REST layer, creating each
 * view-model object through the shared ViewModelObjectFactory instance. Both methods are stateless
 * static builders that wrap one nested element in a fresh response.
 */
package com.elverel.api.rest.tabpub;

import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.ViewOptionsPermissionsType;
import com.elverel.api.rest.viewmodels.ViewOptionsType;
import com.elverel.domain.publicservice.viewoption.ViewOptionKeyType;
import com.elverel.domain.publicservice.viewoption.ViewOptions;

import java.util.Map;

public class ViewOptionsViewModelFactory
{
	public static TsResponse createGetViewOptions(ViewOptions viewOptions) 
	{
		TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();

        ViewOptionsType viewOptionsType = ViewModelObjectFactory.OBJECT_FACTORY.createViewOptionsType();
        // Copies the four public option fields one to one; the domain field showShareOptions feeds
        // the share flag.
        viewOptionsType.setAllowDataAccess(viewOptions.allowDataAccess);
        viewOptionsType.setShowByline(viewOptions.showByline);
        viewOptionsType.setShowShare(viewOptions.showShareOptions);
        viewOptionsType.setShowWatermark(viewOptions.showWatermark);
        responseViewModel.setViewOptions(viewOptionsType);
        return responseViewModel;
    }

    public static TsResponse createProjectViewOptionsRights(Map<ViewOptionKeyType, Boolean> keymap)
    {
        TsResponse responseViewModel = ViewModelObjectFactory.OBJECT_FACTORY.createTsResponse();

        ViewOptionsPermissionsType viewOptionsPermissionsType = ViewModelObjectFactory.OBJECT_FACTORY.createViewOptionsPermissionsType();
        // Reads one flag per option. A key absent from the map would give null, but
        // getProjectViewOptionsRights fills in every ViewOptionKeyType constant, and any other
        // constants in the map are ignored here.
        viewOptionsPermissionsType.setShowBylineEditable(keymap.get(ViewOptionKeyType.SHOW_BYLINE));
        viewOptionsPermissionsType.setAllowDataAccessEditable(keymap.get(ViewOptionKeyType.ALLOW_DATA_ACCESS));
        viewOptionsPermissionsType.setShowShareEditable(keymap.get(ViewOptionKeyType.SHOW_SHARE));
        viewOptionsPermissionsType.setShowWatermarkEditable(keymap.get(ViewOptionKeyType.SHOW_WATERMARK));

        responseViewModel.setViewOptionsPermissions(viewOptionsPermissionsType);

        return responseViewModel;
    }
}
