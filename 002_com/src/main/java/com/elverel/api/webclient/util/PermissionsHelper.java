/*
 * Translates permission data between the web client's string forms and the domain permission,
 * grantee, authorizable and template types. The string parsers upper-case or capitalise their
 * input and resolve it to an enum by name. A name that matches nothing becomes an
 * InvalidParameterException or an IllegalArgumentException. Grantee and Authorizable are value
 * keys with matching equals and hashCode, so equal pairs land on one map entry. The two generate
 * methods use Grantee keys and getPermissionValue to group permissions or templates into
 * per-grantee lists of CapabilityViewModel.
 */
package com.elverel.api.webclient.util;

import com.google.common.collect.Maps;
import com.elverel.api.webclient.viewmodels.CapabilityViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 *
 * Helper class for Vizportal Web Client parsing logic.
 */
public class PermissionsHelper
{
    /**
     * The possible values for a capability.
     */
    public enum CapabilityValues {
        /**
         * The constant names are the wire strings: isUnspecified and getPerm compare input against
         * their toString, which for these constants is the name itself.
         */
        allowed,
        denied,
        unspecified
    }
    
    /**
     * Given a capability permission, return its capability value
     *
     * @param permission
     * @return capability value of given permission
     */
    public static CapabilityValues getPermissionValue(IPermission.EffectivePermissionReason permission) {
        // Only allowed or denied can come out of either overload, never unspecified, so the
        // generate methods never emit an unspecified capability.
        return (permission.isAllowed()) ? CapabilityValues.allowed : CapabilityValues.denied;
    }
    
    /**
     * Same mapping for an explicit mode; the overload is chosen by the static type of the argument
     * the caller passes.
     */
    public static CapabilityValues getPermissionValue(IPermission.ExplicitPermissionMode permission) {
        return (permission.isAllowed()) ? CapabilityValues.allowed : CapabilityValues.denied;
    }
    
    /**
     * Holds one entry per EffectivePermissionReason constant, keyed by the constant and valued by
     * its toString; the static block fills it once, when the class loads.
     */
    public static final Map<IPermission.EffectivePermissionReason, String> PERMISSION_REASON_MAPPING =
    		Maps.newHashMap();
	static
	{
		// Iterating values() means a newly added reason constant gets its entry with no change
		// here.
		for (IPermission.EffectivePermissionReason reason : IPermission.EffectivePermissionReason.values())
		{
			PERMISSION_REASON_MAPPING.put(reason, reason.toString());
		}
	}
    
    /**
     * A grantee is a pairing of granteeId and granteeType. 
     * This is a helper class in order to key off of this pair easily.
     */
    static public class Grantee {
        /**
         * hashCode and equals read both public fields, so neither may be reassigned while the
         * object is a key in a map, or later lookups miss the entry.
         */
        public Integer granteeId;
        public IPermission.GranteeType granteeType;
        
        public Grantee(Integer granteeId, IPermission.GranteeType granteeType) {
            this.granteeId = granteeId;
            this.granteeType = granteeType;
        }
        
        @Override
        public int hashCode() {
            // Standard 31-based combination with null counted as 0; for granteeId 5 and a null
            // type: 31*1+5 = 36, then 36*31+0 = 1116.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((granteeId == null) ? 0 : granteeId.hashCode());
            result = prime * result + ((granteeType == null) ? 0 : granteeType.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            // Mirrors hashCode: ids compare null-safely by value, and the enum type compares by
            // identity, which is correct for enum constants.
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Uses instanceof rather than a class check, so a subclass instance with the same pair
            // counts as equal.
            if (!(obj instanceof Grantee))
                return false;
            Grantee other = (Grantee) obj;
            if (granteeId == null) {
                if (other.granteeId != null)
                    return false;
            } else if (!granteeId.equals(other.granteeId))
                return false;
            if (granteeType != other.granteeType)
                return false;
            return true;
        }   
    }
    
    /**
     * An authorizable is a pairing of authorizableId and authorizableType.
     * This is a helper class in order to key off of this pair easily.
     */
    static public class Authorizable {
        /**
         * Primitive int, so both constructors unbox their Integer argument, and a null id throws
         * NullPointerException.
         */
        public int authorizableId;
        public WebClientResourceType authorizableType;
        
        /**
         * The content type's toString goes through getWebClientResourceType, so it must match a
         * WebClientResourceType name once underscores are removed and it is upper-cased, or an
         * InvalidParameterException results.
         */
        public Authorizable(Integer authorizableId, ContentType authorizableType) {
            this.authorizableId = authorizableId;
            this.authorizableType = getWebClientResourceType(authorizableType.toString());
        }

        public Authorizable(Integer authorizableId, WebClientResourceType webClientResourceType) {
            this.authorizableId = authorizableId;
            this.authorizableType = webClientResourceType;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // The id is added directly with no null branch because it is primitive; for id 7 and a
            // null type: 31*1+7 = 38, then 38*31+0 = 1178.
            result = prime * result + authorizableId;
            result = prime * result + ((authorizableType == null) ? 0 : authorizableType.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof Authorizable))
                return false;
            Authorizable other = (Authorizable) obj;
            if (authorizableId != other.authorizableId)
                return false;
            if (authorizableType != other.authorizableType)
                return false;
            return true;
        }   
    }
    
    /**
     * Exact, case-sensitive comparison with "unspecified", so "Unspecified" returns false; a null
     * argument throws NullPointerException.
     */
    public static boolean isUnspecified(String capabilityValue) {
        if (capabilityValue.equals(CapabilityValues.unspecified.toString())) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * True for PROJECT and the project-level template types; for example PROJECTWORKBOOKTEMPLATE
     * gives true, while WORKBOOK and DATABASETABLETEMPLATE give false.
     */
    public static boolean isProjectOrTemplateType(WebClientResourceType type) {
        if (type != WebClientResourceType.PROJECT && 
        	type != WebClientResourceType.PROJECTWORKBOOKTEMPLATE && 
        	type != WebClientResourceType.PROJECTDATASOURCETEMPLATE && 
            type != WebClientResourceType.PROJECTFLOWTEMPLATE && 
            type != WebClientResourceType.PROJECTMETRICTEMPLATE &&
            type != WebClientResourceType.PROJECTDATAROLETEMPLATE &&
            type != WebClientResourceType.PROJECTLENSTEMPLATE &&
            type != WebClientResourceType.PROJECTDATABASETEMPLATE &&
            type != WebClientResourceType.PROJECTPUBLISHEDCONNECTIONTEMPLATE) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * True only for DATABASE and its table template, the database-level counterpart of
     * isProjectOrTemplateType.
     */
    public static boolean isDatabaseOrTemplateType(WebClientResourceType type) {
        if (type != WebClientResourceType.DATABASE &&
        	type != WebClientResourceType.DATABASETABLETEMPLATE) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Utility method to return the permission mode given the grantee type and the
     * capability value. 
     * 
     * @param granteeType
     * @param capabilityValue
     */
    public static IPermission.ExplicitPermissionMode getPerm(IPermission.GranteeType granteeType, String capabilityValue) {
        // The grantee type and the capability string together pick one of four modes, for example
        // (Group, "denied") gives GROUP_DISALLOW. Matching is case-sensitive, and "unspecified",
        // any other string, or any other grantee type falls through to the exception.
        if (granteeType == IPermission.GranteeType.User) {
            if (capabilityValue.equals(CapabilityValues.allowed.toString())) {
                return IPermission.ExplicitPermissionMode.USER_ALLOW;
            } else if (capabilityValue.equals(CapabilityValues.denied.toString())) {
                return IPermission.ExplicitPermissionMode.USER_DISALLOW;
            }
        } else if (granteeType == IPermission.GranteeType.Group){
            if (capabilityValue.equals(CapabilityValues.allowed.toString())) {
                return IPermission.ExplicitPermissionMode.GROUP_ALLOW;
            } else if (capabilityValue.equals(CapabilityValues.denied.toString())) {
                return IPermission.ExplicitPermissionMode.GROUP_DISALLOW;
            }
        }
        
        // Something went wrong, return an error
        throw new InvalidParameterException(VizportalErrorCode.INVALID_GRANTEE_PERMISSION_PAIR, "Invalid grantee permission pair: " + granteeType.toString() + " " + capabilityValue);
    }

    /**
     * Returns the "user" or "group" string value for the granteeType.
     * 
     * @param granteeType
     */
    public static String getGranteeTypeString(IPermission.GranteeType granteeType) {
        // Produces the lower-case wire names; any GranteeType constant other than User and Group
        // reaches default and fails as a server error, not a parameter error.
        switch (granteeType) {
            case User:
                return "user";
            case Group:
                return "group";
            default:
                throw new InternalServerErrorException("Unknown granteeType: " + granteeType.toString());
        }
    }
    
    /**
     * Returns the web client version of the authorizableType for the 
     * given 'authorizableType' string.
     */
    public static String getAuthorizableTypeString(String authorizableType) {
        // Matching ignores case against the enum names and returns the web client's camelCase
        // spelling, for example "DATAROLE" or "datarole" gives "dataRole". Unlike
        // getWebClientResourceType, underscores are not stripped, so "project_workbook_template"
        // matches no branch and throws.
        if (authorizableType.equalsIgnoreCase(AuthorizableType.DATASOURCE.toString())) {
            return "datasource";
        } else if (authorizableType.equalsIgnoreCase(AuthorizableType.WORKBOOK.toString())) {
            return "workbook";
        } else if (authorizableType.equalsIgnoreCase(AuthorizableType.VIEW.toString())) {
            return "view";
        } else if (authorizableType.equalsIgnoreCase(AuthorizableType.PROJECT.toString())) {
            return "project";
        } else if (authorizableType.equalsIgnoreCase(AuthorizableType.FLOW.toString())) {
            return "flow";
        } else if (authorizableType.equalsIgnoreCase(AuthorizableType.METRIC.toString())) {
            return "metric";
        } else if (authorizableType.equalsIgnoreCase(AuthorizableType.DATAROLE.toString())) {
            return "dataRole";
        } else if (authorizableType.equalsIgnoreCase(AuthorizableType.LENS.toString())) {
            return "lens";
        } else if (authorizableType.equalsIgnoreCase(AuthorizableType.DATABASE.toString())) {
            return "database";
        } else if (authorizableType.equalsIgnoreCase(AuthorizableType.VIRTUALCONNECTION.toString())) {
            return "virtualConnection";
        } else if (authorizableType.equalsIgnoreCase(AuthorizableType.VIRTUALCONNECTIONTABLE.toString())) {
        	return "virtualConnectionTable";
        } else if (authorizableType.equalsIgnoreCase(AuthorizableType.TABLE.toString())) {
            return "table";
        } else if (authorizableType.equalsIgnoreCase(AuthorizableType.COLLECTION.toString())) {
            return "collection";
        } else if (authorizableType.equalsIgnoreCase(WebClientResourceType.PROJECTWORKBOOKTEMPLATE.toString())) {
            return "projectWorkbookTemplate";
        } else if (authorizableType.equalsIgnoreCase(WebClientResourceType.PROJECTDATASOURCETEMPLATE.toString())) {
            return "projectDatasourceTemplate";
        } else if (authorizableType.equalsIgnoreCase(WebClientResourceType.PROJECTFLOWTEMPLATE.toString())) {
            return "projectFlowTemplate";
        } else if (authorizableType.equalsIgnoreCase(WebClientResourceType.PROJECTMETRICTEMPLATE.toString())) {
            return "projectMetricTemplate";
        } else if (authorizableType.equalsIgnoreCase(WebClientResourceType.PROJECTDATAROLETEMPLATE.toString())) {
        	return "projectDataRoleTemplate";
        } else if (authorizableType.equalsIgnoreCase(WebClientResourceType.PROJECTLENSTEMPLATE.toString())) {
        	return "projectLensTemplate";
        } else if (authorizableType.equalsIgnoreCase(WebClientResourceType.PROJECTDATABASETEMPLATE.toString())) {
            return "projectDatabaseTemplate";
        } else if (authorizableType.equalsIgnoreCase(WebClientResourceType.DATABASETABLETEMPLATE.toString())) {
            return "databaseTableTemplate";
        } else if(authorizableType.equalsIgnoreCase(WebClientResourceType.PROJECTPUBLISHEDCONNECTIONTEMPLATE.toString())) {
            return "projectPublishedConnectionTemplate";
        } else {
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE, "Unknown authorizableType: " + authorizableType);
        }
    }
    
    /**
     * Possible web client resource types for use with permissions.
     */
    public enum WebClientResourceType {
        /**
         * The constant names are what valueOf matches in getWebClientResourceType, so renaming one
         * changes which web strings are accepted; the boolean is false for the template constants
         * and true for the others.
         */
        WORKBOOK(true),
        VIEW(true),
        DATASOURCE(true),
        PROJECT(true),
        FLOW(true),
        METRIC(true),
        DATAROLE(true),
        LENS(true),
        DATABASE(true),
        TABLE(true),
        PUBLISHEDCONNECTION(true),   
        PUBLISHEDCONNECTIONTABLE(true),
        COLLECTION(true),
        PROJECTWORKBOOKTEMPLATE(false),
        PROJECTDATASOURCETEMPLATE(false),
        PROJECTFLOWTEMPLATE(false),
        PROJECTPUBLISHEDCONNECTIONTEMPLATE(false),
        PROJECTMETRICTEMPLATE(false),
        PROJECTDATAROLETEMPLATE(false),
        PROJECTLENSTEMPLATE(false),
        PROJECTDATABASETEMPLATE(false),
        DATABASETABLETEMPLATE(false),
        VIRTUALCONNECTION(true),
        VIRTUALCONNECTIONTABLE(true),
        ;
        
        /**
         * Fixed per constant at declaration; read only through isIResourceType.
         */
        private final boolean m_isIResourceType;
        
        WebClientResourceType(boolean isIResourceType) {
            m_isIResourceType = isIResourceType;
        }
        
        public boolean isIResourceType() {
            return m_isIResourceType;
        }
    }
    
    /**
     * Looks up a WebClient resource type enum value given the web version of the resourceType. 
     */
    public static WebClientResourceType getWebClientResourceType(String type) {
        // For example "published_connection" becomes "publishedconnection" and then
        // "PUBLISHEDCONNECTION" below; the error message shows the stripped form, not the caller's
        // raw input.
        type  = type.replaceAll("[_]", ""); // we need to strip out underscores because some web client types have them but the enum value name can't contain them 
        try
        {
            // valueOf requires the exact constant name, hence the upper-casing; an unknown name
            // raises IllegalArgumentException, which is caught below.
            return WebClientResourceType.valueOf(type.toUpperCase());
        }
        catch (IllegalArgumentException iae)
        {
            // The original IllegalArgumentException is kept as the cause so the lookup failure
            // stays visible.
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE, "\"" + type + "\" is not a valid resource type", iae);
        }
    }

    /**
     * Get a GranteeType from a String (case-insensitive)
     *
     * @param type
     * @return GranteeType granteeType
     */
    public static IPermission.GranteeType toGranteeType(String type)
    {
        try
        {
            // Lower-casing and then capitalising turns "GROUP", "group" or "gRoUp" into "Group",
            // matching the constant's name; a null type throws NullPointerException, which the
            // catch does not handle.
            return IPermission.GranteeType.valueOf(StringUtils.capitalize(type.toLowerCase()));
        }
        catch (IllegalArgumentException iae)
        {
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_SUPPORTED_GRANTEE_TYPE, "\"" + type + "\" is not a valid grantee type", iae);
        }
    }

    /**
     * Get an AuthorizableType from a String (case-insensitive)
     *
     * @param type
     * @return AuthorizableType
     */
    public static AuthorizableType getAuthorizableType(String type)
    {
        try
        {
            // Only upper-cases, with no underscore stripping, so the input must equal an
            // AuthorizableType name apart from case.
            return AuthorizableType.valueOf(type.toUpperCase());
        }
        catch (IllegalArgumentException iae)
        {
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE, "\"" + type + "\" is not a valid authorizable type");
        }
    }

    /**
     * The content types listed map one to one; null and any constant without a case here throw
     * IllegalArgumentException, unlike the string overload's InvalidParameterException.
     */
    public static AuthorizableType getAuthorizableType(ContentType type)
    {
        if (type == null)
        {
            throw new IllegalArgumentException ("null is not a valid content type");
        }

        switch (type)
        {
            case WORKBOOK:
                return AuthorizableType.WORKBOOK;
            case VIEW:
                return AuthorizableType.VIEW;
            case PROJECT:
                return AuthorizableType.PROJECT;
            case DATASOURCE:
                return AuthorizableType.DATASOURCE;
            case FLOW:
                return AuthorizableType.FLOW;
            case DATAROLE:
                return AuthorizableType.DATAROLE;
            case LENS:
                return AuthorizableType.LENS;
            case METRIC:
                return AuthorizableType.METRIC;
            case DATABASE:
                return AuthorizableType.DATABASE;
            case TABLE:
                return AuthorizableType.TABLE;
            case VIRTUALCONNECTION:
                return AuthorizableType.VIRTUALCONNECTION;
            case COLLECTION:
                return AuthorizableType.COLLECTION;
            default:
                throw new IllegalArgumentException ("\"" + type + "\" is not a valid authorizable type");
        }
    }
    
    /**
     * Get a TemplateType from a String (case-insensitive)
     *
     * @param type
     * @return TemplateType
     */
    public static IPermissionTemplate.TemplateType getTemplateType(String type) {
        // Upper-cases the input and compares it with each template constant's name, for example
        // "projectFlowTemplate" gives "PROJECTFLOWTEMPLATE" and then Flow. DATABASETABLETEMPLATE
        // has no branch, so it reaches the exception below.
        if (WebClientResourceType.PROJECTWORKBOOKTEMPLATE.toString().equals(type.toUpperCase())) {
            return IPermissionTemplate.TemplateType.Workbook;
        } else if (WebClientResourceType.PROJECTDATASOURCETEMPLATE.toString().equals(type.toUpperCase())) {
            return IPermissionTemplate.TemplateType.Datasource;
        } else if (WebClientResourceType.PROJECTFLOWTEMPLATE.toString().equals(type.toUpperCase())) {
            return IPermissionTemplate.TemplateType.Flow;
        } else if (WebClientResourceType.PROJECTMETRICTEMPLATE.toString().equals(type.toUpperCase())) {
            return IPermissionTemplate.TemplateType.Metric;
        } else if (WebClientResourceType.PROJECTDATAROLETEMPLATE.toString().equals(type.toUpperCase())) {
            return IPermissionTemplate.TemplateType.DataRole;
        } else if (WebClientResourceType.PROJECTLENSTEMPLATE.toString().equals(type.toUpperCase())) {
            return IPermissionTemplate.TemplateType.Lens;
        } else if (WebClientResourceType.PROJECTDATABASETEMPLATE.toString().equals(type.toUpperCase())) {
            return IPermissionTemplate.TemplateType.Database;
        } else if (WebClientResourceType.PROJECTPUBLISHEDCONNECTIONTEMPLATE.toString().equals(type.toUpperCase())) {
            return IPermissionTemplate.TemplateType.PConn;
        }
        
        throw new IllegalArgumentException ("\"" + type + "\" is not a valid template type");
    }

    /**
     * Converts a list of IPermissionTemplates to a map of grantee to list of Capability view models.
     * 
     * @param permissionTemplates
     */
    static public Map<Grantee, List<CapabilityViewModel>> generateGranteeToCapabilityMapForIPermissionTemplate(List<IPermissionTemplate> permissionTemplates) {
        // Each template is keyed by its (granteeId, granteeType) pair, and equal pairs share one
        // list. Within a list, entries keep the input order, but HashMap gives no order across
        // grantees; an empty input list gives an empty map.
        Map<Grantee, List<CapabilityViewModel>> granteeToCapabilitiesMap = Maps.newHashMap();
        for (IPermissionTemplate permissionTemplate : permissionTemplates) {
            Grantee grantee = new Grantee(permissionTemplate.getGranteeId(), permissionTemplate.getGranteeType());
            if (!granteeToCapabilitiesMap.containsKey(grantee)) {
                granteeToCapabilitiesMap.put(grantee, new ArrayList<CapabilityViewModel>());
            }
            // The capability value string is "allowed" or "denied" from getPermissionValue, and
            // the third constructor argument is always an empty string here.
            granteeToCapabilitiesMap.get(grantee).add(new CapabilityViewModel(permissionTemplate.getCapability().getCap(), getPermissionValue(permissionTemplate.getPermission()).toString(), ""));
        }
        return granteeToCapabilitiesMap;
    }

    /**
     * Converts a list of IPermissions to a map of Grantee to list of CapabilityViewModels.
     */
    static public Map<Grantee, List<CapabilityViewModel>> generateGranteeToCapabilityMapForIPermission(Collection<IPermission> permissions)
    {
    	// Same grouping as the template version, applied to effective permissions; the map's key
    	// order is not defined, so callers must not rely on it.
    	Map<Grantee, List<CapabilityViewModel>> granteeToCapabilitiesMap = Maps.newHashMap();
        for (final IPermission permission : permissions)
        {
            Grantee grantee = new Grantee(permission.getGranteeId(), permission.getGranteeType());
            if (!granteeToCapabilitiesMap.containsKey(grantee))
            {
                granteeToCapabilitiesMap.put(grantee, new ArrayList<CapabilityViewModel>());
            }
            // The permission's value goes through the getPermissionValue overload that matches its
            // static type, giving "allowed" or "denied".
            granteeToCapabilitiesMap.get(grantee).add(new CapabilityViewModel(permission.getCapability().getCap(), getPermissionValue(permission.getPermission()).toString(), ""));
        }
        return granteeToCapabilitiesMap;
    }
}
