/*
 * Fills in OAuth credentials for a cloud connection before the command runs. preProcess reads the
 * connection JSON from data parameter 611 and, only when currAuthOption is "auth-oauth", swaps the
 * keychainentryid in oauthAttrs for the attributes of the credential XML that the keychain service
 * returns for the current user. The merged JSON is written back through putDataParam, which, like
 * getDataParam, picks the parameter key by whether the session minimizes names. postProcess and
 * postFinally pass the command through untouched.
 */
package com.elverel.model.vizql.service.command.cloudconnection;

import com.google.common.collect.ImmutableList;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.keychain.IKeychainEntry;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.command.CommandParams;
import com.elverel.model.vizql.service.command.ConnectToFileUploadInterceptor;
import com.elverel.model.vizql.service.command.ICommandInterceptor;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.utils.xml.SafeXmlParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AddCloudConnectionInterceptor implements ICommandInterceptor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectToFileUploadInterceptor.class);

    @Autowired
    IKeychainService m_keychainService;

    @Override
    public CommandParams preProcess(CommandParams p)
    {
        // An absent parameter means there are no connection attributes to rewrite, so the params
        // are returned as given.
        String params = getDataParam(p, 611);
        if (params == null)
        {
           return p;
        }
        // Malformed JSON throws JSONException from here, because this line is outside both try
        // blocks. A missing currAuthOption gives null and leaves the params unchanged.
        JSONObject connectionAttrs = new JSONObject(params);
        String auth = connectionAttrs.optString("currAuthOption", null);
        // Any other auth option, including a missing one, falls through to return p with nothing
        // rewritten.
        if (auth != null && auth.equals("auth-oauth"))
        {
            try
            {
                // getJSONObject and getInt throw JSONException when oauthAttrs or keychainentryid
                // is missing or of the wrong type; the outer catch logs it and the params stay
                // unchanged.
                JSONObject oauthAttrs = connectionAttrs.getJSONObject("oauthAttrs");
                if (oauthAttrs != null)
                {
                    Integer kceid = oauthAttrs.getInt("keychainentryid");
                    // The entry id is dropped so it never reaches the command; oauthAttrs is the
                    // same object held inside connectionAttrs, so the removal shows in the JSON
                    // written back later.
                    oauthAttrs.remove("keychainentryid");
                    try
                    {
                        // Failures from the keychain lookup or the XML parse land in the inner
                        // catch; putDataParam is then not reached and the parameter keeps its
                        // original string.
                        IKeychainEntry kce = m_keychainService.getKeychainEntryByIdAndUserId(getAuthenticatedUser(), kceid);
                        // Descriptor for getOAuthCredentials: class always, instanceurl and role
                        // only when the entry has them.
                        Map<String, String> connectionMap = new HashMap<String, String>();
                        connectionMap.put("class", kce.getDbClass());
                        String instanceUrl = kce.getInstanceUrl();
                        String role = kce.getRole();
                        if (instanceUrl != null)
                        {
                            connectionMap.put("instanceurl", instanceUrl);
                        }
                        if (role != null)
                        {
                            connectionMap.put("role", role);
                        }
                        String creds = m_keychainService.getOAuthCredentials(getAuthenticatedUser(), kce.getKeychainUsername(), ImmutableList.of(connectionMap));
                        Document d = SafeXmlParser.parseText(creds);
                        Element root = d.getRootElement();
                        List<Element> elems = root.elements("connection");
                        // Attributes of every connection element and of its value children are
                        // copied flat into oauthAttrs; put replaces an existing key, so with
                        // duplicate names the last one read wins, e.g. two value elements both
                        // carrying name leave only the second.
                        for (Element e: elems)
                        {
                            for (Attribute a : e.attributes())
                            {
                                oauthAttrs.put(a.getName(), a.getValue());
                            }
                            List<Element> credentials = e.elements("value");
                            for (Element el : credentials)
                            {
                                for (Attribute a : el.attributes())
                                {
                                    oauthAttrs.put(a.getName(), a.getValue());
                                }
                            }
                        }
                        connectionAttrs.put("oauthAttrs", oauthAttrs);
                        putDataParam(p, 611, connectionAttrs.toString());
                    } catch (Exception e)
                    {
                        LOGGER.error(String.format("Error parsing credentials from keychain. %s", e.getMessage()));
                    }
                }
            } catch (JSONException e)
            {
                LOGGER.error(String.format("Error parsing OAuthAttributes for connection. %s", e.getMessage()));
            }
            return p;
        }
        return p;
    }

    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams p, VizqlWorkerCommand.CommandResult r)
    {
        return r;
    }

    @Override
    public void postFinally(CommandParams p)
    {
    }

    private String getDataParam(CommandParams p, int dataParamId)
    {
        String value;

        // Minified names use one key only; otherwise the verbose key is tried first and the
        // camel-case key is the fallback when the verbose one has no value.
        if (p.getVizqlSession().getNativeSession().GetBuilderVars().GetMinimizeNames())
        {
            value = p.params.get(ParamName.getDataParamMinified(dataParamId));
        }
        else
        {
            value = p.params.get(ParamName.getDataParamVerbose(dataParamId));
            if(value == null)
            {
                value = p.params.get(ParamName.getDataParamCamelCase(dataParamId));
            }
        }

        return value;
    }

    private Boolean putDataParam(CommandParams p, int dataParamId, String value)
    {
        String previous;

        if (p.getVizqlSession().getNativeSession().GetBuilderVars().GetMinimizeNames())
        {
            previous = p.params.put(ParamName.getDataParamMinified(dataParamId), value);
        }
        else
        {
            previous = p.params.put(ParamName.getDataParamVerbose(dataParamId), value);
            // When the verbose key held no value, the value is also stored under the camel-case
            // key, so it can end up under both; the result is true if some earlier value was
            // replaced.
            if(previous == null)
            {
                previous = p.params.put(ParamName.getDataParamCamelCase(dataParamId), value);
            }
        }

        return previous != null;
    }

    private IAuthenticatedUser getAuthenticatedUser()
    {
        return State.getAuthUser();
    }
}
