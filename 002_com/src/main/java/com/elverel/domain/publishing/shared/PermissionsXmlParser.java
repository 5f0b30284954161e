/*
 * Builds an ExplicitPermissionsData from a permissions file. The file is read as UTF-8 and parsed
 * with SafeXmlParser, then each node matched by the caller's DOM path is treated as a view. Each
 * view is turned into a list of ExplicitPermission by walking grantees/grantee and then
 * capabilities/capability. A view with an empty repository-url supplies the base permissions; any
 * other view is stored under its url and name. Every failure, including the helpers' own
 * PublishingExceptions, leaves through a single wrapping exception.
 */
package com.elverel.domain.publishing.shared;

import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.publishing.ExplicitPermissionsData;
import com.elverel.domain.exception.PublishingException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.xml.SafeXmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Parses a "permissions.xml" file, converting the permissions data in such
 * file into an instance of {@link ExplicitPermissionsData}
 */
@Component
public class PermissionsXmlParser
{

    /**
     * Used only to turn numeric capability ids into capability objects.
     */
    private IAuthorizationService m_authorizationService;

    /**
     * Creates a PermissionsXmlParser.
     *
     * @param  authorizationService IAuthorizationService
     */
    @Autowired
    public PermissionsXmlParser(IAuthorizationService authorizationService)
    {
        m_authorizationService = authorizationService;
    }

    /**
     * Parses the permissions data in a permissions.xml file, returning an {@link ExplicitPermissionsData} that
     * can be used to configure permissions.
     *
     * @param permissionsXmlPath Path to permissions.xml
     * @param domPath DOM path to permissions nodes
     * @return ExplicitPermissionsData instance with explicit permissions from file
     */
    public ExplicitPermissionsData parsePermissionsXml(String permissionsXmlPath, String domPath)
    {
        ExplicitPermissionsData explicitPermissionsData = new ExplicitPermissionsData();
        try
        {
            // Trimming matters because an XML declaration must be the very first text, so leading
            // whitespace would make the parse fail.
            String xmlString = FileUtils.readFileToString(new File(permissionsXmlPath), "UTF-8").trim();
            Document xmlDocument = SafeXmlParser.parseText(xmlString);

            // The raw cast assumes every node the path selects is an Element. A text or attribute
            // match fails inside the loop and is wrapped by the catch below.
            @SuppressWarnings("unchecked")
            List<Element> viewNodes = (List) xmlDocument.selectNodes(domPath);

            for (Element viewElement : viewNodes)
            {
                String repositoryUrl = getRequiredChildElementText(viewElement, "repository-url");
                // The name child is required even for the base-permissions view, so a view without
                // it fails even when its url is empty.
                String name = getRequiredChildElementText(viewElement, "name");

                // The url is trimmed text, so a url made only of whitespace also counts as base
                // permissions.
                if (repositoryUrl.isEmpty())
                {
                    // we need to handle base permissions separately
                    explicitPermissionsData.setBasePermissions(parseViewElement(viewElement));
                }
                else
                {
                    explicitPermissionsData.setViewPermissions(repositoryUrl, name, parseViewElement(viewElement));
                }
            }
            return explicitPermissionsData;
        }
        catch (Exception e)
        {
            // Because everything is caught here, callers always see this message, with the
            // detailed PublishingException or IllegalArgumentException kept as the cause.
            throw new PublishingException("Exception thrown when parsing permissions XML.",
                new ServerStatusInfo(new TableauErrorCode(-1855663860), TableauErrorSource.System,
                TableauStatusCode.INVALID_ARGUMENT), e);
        }

    }

    /**
     * Parses a view element in a permissions.xml
     */
    private List<ExplicitPermission> parseViewElement(Element viewElement)
    {
        // All grantees' permissions are flattened in document order. A view with no grantees
        // yields an empty list.
        List<ExplicitPermission> parsedPermissions = new ArrayList<ExplicitPermission>();

        @SuppressWarnings("unchecked")
        List<Element> granteeNodes = (List) viewElement.selectNodes("grantees/grantee");

        for (Element granteeElement : granteeNodes)
        {
            parsedPermissions.addAll(parseGranteeElement(granteeElement));
        }

        return parsedPermissions;

    }

    private List<ExplicitPermission> parseGranteeElement(Element granteeElement)
    {
        List<ExplicitPermission> parsedPermissions = new ArrayList<ExplicitPermission>();

        // The grantee id and type are read once and shared by every capability beneath that
        // grantee.
        int granteeId = parseInteger(getRequiredChildElementText(granteeElement, "id"));
        IPermission.GranteeType granteeType = getGranteeType(granteeElement);

        @SuppressWarnings("unchecked")
        List<Element> capabilityNodes = (List) granteeElement.selectNodes("capabilities/capability");

        for (Element capabilityElement : capabilityNodes)
        {
            int capabilityId = parseInteger(getRequiredChildElementText(capabilityElement, "id"));
            // The mode can be null when is_allowed is empty, and the permission is then built with
            // that null mode.
            IPermission.ExplicitPermissionMode explicitPermissionMode = getAccessLevel(granteeType, capabilityElement);

            parsedPermissions.add(new ExplicitPermission(granteeId, granteeType, m_authorizationService.getCapability(capabilityId),
                explicitPermissionMode));
        }

        return parsedPermissions;

    }

    private IPermission.GranteeType getGranteeType(Element granteeElement)
    {
        // The comparison is exact and case-sensitive after trimming, so values such as "True" or
        // "1" are rejected.
        String isGroupString = getRequiredChildElementText(granteeElement, "is_group");
        switch (isGroupString)
        {
        case "true":
            return IPermission.GranteeType.Group;
        case "false":
            return IPermission.GranteeType.User;
        default:
            throw new PublishingException(String.format("Invalid value for is_group: '%s'", isGroupString),
                new ServerStatusInfo(new TableauErrorCode(-1421248546), TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
        }
    }

    private IPermission.ExplicitPermissionMode getAccessLevel(IPermission.GranteeType granteeType, Element capabilityElement)
    {
        String isAllowedString = getRequiredChildElementText(capabilityElement, "is_allowed");

        // An empty value returns null before the grantee type is consulted, so it means no mode
        // for both users and groups.
        if (isAllowedString.isEmpty())
        {
            return null;
        }
        else if (granteeType == IPermission.GranteeType.Group)
        {
            if (isAllowedString.equals("true"))
            {
                return IPermission.ExplicitPermissionMode.GROUP_ALLOW;
            }
            else if (isAllowedString.equals("false"))
            {
                return IPermission.ExplicitPermissionMode.GROUP_DISALLOW;
            }
        }
        else if (granteeType == IPermission.GranteeType.User)
        {
            if (isAllowedString.equals("true"))
            {
                return IPermission.ExplicitPermissionMode.USER_ALLOW;
            }
            else if (isAllowedString.equals("false"))
            {
                return IPermission.ExplicitPermissionMode.USER_DISALLOW;
            }
        }
        // Reached for any value other than exactly "true" or "false", for example "yes".
        throw new PublishingException(String.format("Invalid value for is_allowed: '%s'", isAllowedString),
            new ServerStatusInfo(new TableauErrorCode(541307832), TableauErrorSource.NeedsClassification,
            TableauStatusCode.UNKNOWN));
    }

    private int parseInteger(String stringToParse)
    {
        try
        {
            // Accepts signed values such as "-5" or "+5". A value such as "7.0" or one beyond int
            // range throws NumberFormatException.
            return Integer.parseInt(stringToParse);
        }
        catch (NumberFormatException e)
        {
            throw new PublishingException(String.format("Could not parse '%s' as integer.", stringToParse),
                new ServerStatusInfo(new TableauErrorCode(-633896053), TableauErrorSource.System,
                TableauStatusCode.INVALID_ARGUMENT));
        }
    }

    private String getRequiredChildElementText(Element element, String childElementName)
    {
        if ((element == null) || (childElementName == null))
        {
            // This exception carries no message. It is also wrapped by the catch in
            // parsePermissionsXml.
            throw new IllegalArgumentException();
        }

        // Only direct children are searched, and if several share the name the first one is used.
        Element childElement = element.element(childElementName);

        if (childElement == null)
        {
            throw new PublishingException(String.format("Error parsing node '%s': could not find required child node '%s'.",
                element.getName(), childElementName),
                new ServerStatusInfo(new TableauErrorCode(1730482708), TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
        }

        // getTextTrim also collapses inner whitespace runs to single spaces, so an element holding
        // only whitespace yields an empty string.
        return childElement.getTextTrim();

    }

}
