package com.elverel.api.webclient.impl;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.webclient.WebClientApiMethodCollection;

@ApiRegistry(teamAlias = "slap")
@WebClientApiMethodCollection
public class WebClientUserAppService
{
}
