package com.elverel.api.clientxml;
import com.vallalor.modules.apiregistry.ApiRegistry;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * This controller contains the ClientXML API.
 */
@Controller
@ClientXmlApiMethodCollection(prefix = "vizportal.urlprefix")
@RequestMapping(value = "/api/clientxml", produces = { "application/xml;charset=utf-8" })
@ApiRegistry(teamAlias = "devplat")
public class ClientXmlApiController {
}
