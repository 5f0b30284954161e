/*
 * Static helpers for LDAP and Active Directory lookups. They turn a user-typed search string into
 * a SearchSetup (domain, base DN and escaped term), convert between dotted domain names and DC=
 * distinguished names, and read string, GUID, SID and binary values from JNDI search results. They
 * also parse memberURL strings and wrap NamingExceptions in the domain's LDAP exceptions. Every
 * member is static, and the only shared state is the immutable joiners and precompiled patterns
 * below.
 */
package com.elverel.ldap;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.elverel.domain.ldap.LdapConnectException;
import com.elverel.domain.ldap.LdapErrorCode;
import com.elverel.domain.ldap.LdapSearchException;
import com.elverel.domain.ldap.SearchSetup;
import com.elverel.domain.user.auth.IdentityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;

import org.apache.commons.lang.StringUtils;

public final class LdapUtils
{
    private static final Joiner COMMA_JOINER = Joiner.on(",");
    private static final Joiner DOT_JOINER = Joiner.on(".");
    /**
     * Matches a string made only of two or more asterisks, such as "**" or "****", but not "*" or
     * "a**".
     */
    private static final Pattern MULTIPLE_STARS = Pattern.compile("^\\*\\*+$");
    /**
     * Matches one RDN whose attribute is dc, o or c in lowercase, so callers must lowercase the DN
     * first; DOTALL lets the value span line breaks.
     */
    private static final Pattern SUPPORTED_ROOT_NAMING_ATTRIBUTES =
            Pattern.compile("^(dc|o|c)=.*$", Pattern.DOTALL);

    private LdapUtils()
    {
    }

    public static SearchSetup getSearchSetup(String searchDn, String searchString)
    {
        final Matcher matcher =
                IdentityUtils.ACTIVE_DIRECTORY_DOMAIN_TOKENIZER.matcher(searchString);
        SearchSetup searchSetup = new SearchSetup();
        if (matcher.matches())
        {
            // the domain and the search term come from the tokenizer groups
            searchSetup.searchDomain = matcher.group(1);
            searchSetup.searchDn = makeDn(matcher.group(1));
            searchSetup.searchString = escapeSearchString(matcher.group(2));
        }
        else
        {
            // String.split drops trailing empty parts, so "bob@" yields one part and takes the
            // fallback branch; four or more '@' signs also fall back.
            String[] ampersandString = searchString.split("@");
            if (ampersandString.length == 2)
            {
                searchSetup.searchDomain = ampersandString[1];
                searchSetup.searchDn = makeDn(ampersandString[1]);
                searchSetup.searchString = escapeSearchString(ampersandString[0]);
            }
            else if (ampersandString.length == 3)
            {
                // two '@' signs: the last part is the domain, the whole term is searched
                searchSetup.searchDomain = ampersandString[2];
                searchSetup.searchDn = makeDn(ampersandString[2]);
                searchSetup.searchString = escapeSearchString(searchString);
            }
            else
            {
                // The domain is rebuilt from the dc= parts of searchDn, so a DN without them gives
                // an empty domain.
                searchSetup.searchDomain = computeDomain(searchDn);
                searchSetup.searchDn = searchDn;
                searchSetup.searchString = escapeSearchString(searchString);
            }
        }
        return searchSetup;
    }

    /**
     * Unlike getSearchSetup, the domain and DN always come from the arguments and only the term is
     * reshaped.
     */
    public static SearchSetup getOpenLdapSearchSetup(String searchDn,
                                                     String searchString,
                                                     String domain)
    {
        final Matcher matcher =
                IdentityUtils.ACTIVE_DIRECTORY_DOMAIN_TOKENIZER.matcher(searchString);
        SearchSetup searchSetup = new SearchSetup();
        if (matcher.matches())
        {
            // only the search term part of the tokenized string is used
            searchSetup.searchString = escapeSearchString(matcher.group(2));
        }
        else
        {
            searchSetup.searchString = escapeSearchString(searchString);
        }

        searchSetup.searchDomain = domain;
        searchSetup.searchDn = searchDn;
        return searchSetup;
    }

    /**
     * Builds a String.format template, for example "mail" becomes "(mail=%s)"; the attribute name
     * itself is inserted unescaped.
     */
    public static String formatAttrSearch(String attribute)
    {
        return "(" + attribute + "=%s)";
    }

    /**
     * Each dot-separated label becomes a DC= part: "corp.example.com" gives
     * "DC=corp,DC=example,DC=com", and an empty string gives "DC=".
     */
    public static String makeDn(String domain)
    {
        final List<String> parts = new ArrayList<String>();
        for (String part : domain.split("\\."))
        {
            parts.add("DC=" + part);
        }
        return COMMA_JOINER.join(parts);
    }

    /**
     * Parentheses are hex-escaped so the term cannot close or open filter groups, while single
     * asterisks stay as wildcards.
     */
    private static String escapeSearchString(String searchString)
    {
        // A run of stars collapses to one wildcard, so "***" searches the same as "*".
        if (MULTIPLE_STARS.matcher(searchString).matches())
        {
            return "*";
        }

        searchString = searchString.replace("(", "\\28");
        searchString = searchString.replace(")", "\\29");
        // Turns a backslash followed by 0x or 0X into a lone backslash, so "a\0x2a" becomes
        // "a\2a".
        searchString = searchString.replaceAll("\\\\0[Xx]", "\\\\");

        return searchString;
    }

    /*
    Pass in attribute name and get its value. If not present, return null.
     */
    public static String readStringAttribute(SearchResult result, String attribute)
    {
        // A null or empty name returns null before the result is touched.
        if (Strings.isNullOrEmpty(attribute))
        {
            return null;
        }
        try
        {
            final Attribute attr = result.getAttributes().get(attribute);
            String attrWithKey = null;
            if (attr != null)
            {
                // Attribute.get returns only the first value, so extra values of a multi-valued
                // attribute are ignored.
                attrWithKey = attr.get().toString(); // currently only appropriate for single
                // valued attributes
            }

            return attrWithKey;
        }
        catch (Exception e)
        {
            // Any failure, including a NamingException, surfaces unchecked and carries the
            // attribute name.
            throw new RuntimeException("failed to get attribute: " + attribute, e);
        }
    }

    public static UUID readGUIDAttribute(SearchResult result, String attribute)
    {
        if (Strings.isNullOrEmpty(attribute))
        {
            return null;
        }

        try
        {
            final Attribute attr = result.getAttributes().get(attribute);

            if (attr == null)
            {
                return null;
            }
            else
            {
                // The value must be a byte array of at least 16 bytes; otherwise the cast or
                // conversion fails and is wrapped below.
                final byte[] attrWithKey = (byte[]) attr.get();
                return UUID.fromString(convertToDashedString(attrWithKey));
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("failed to get attribute: " + attribute, e);
        }
    }

    public static String readSidAttribute(SearchResult result, String attribute)
    {
        if (Strings.isNullOrEmpty(attribute))
        {
            return null;
        }

        try
        {
            final Attribute attr = result.getAttributes().get(attribute);

            if (attr == null)
            {
                return null;
            }
            else
            {
                // The SID must arrive as raw bytes; the cast fails for a string value and is
                // wrapped in the RuntimeException below.
                final byte[] attrWithKey = (byte[]) attr.get();
                return convertSidToStringSid(attrWithKey);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("failed to get attribute: " + attribute, e);
        }
    }

    /**
     * Renders the first 16 bytes as 8-4-4-4-12 lowercase hex; the first three groups take their
     * bytes in reverse order and the last two in stored order, so bytes 01 02 03 04 at positions 0
     * to 3 print as "04030201".
     */
    public static String convertToDashedString(byte[] objectGUID)
    {
        StringBuilder displayStr = new StringBuilder();
    
        // Masking with 0xFF turns signed bytes into 0 to 255, so (byte) -1 prints as "ff" rather
        // than a negative value.
        displayStr.append(prefixZeros(((int) objectGUID[3]) & (0xFF)));
        displayStr.append(prefixZeros(((int) objectGUID[2]) & (0xFF)));
        displayStr.append(prefixZeros(((int) objectGUID[1]) & (0xFF)));
        displayStr.append(prefixZeros(((int) objectGUID[0]) & (0xFF)));
        displayStr.append("-");
        displayStr.append(prefixZeros(((int) objectGUID[5]) & (0xFF)));
        displayStr.append(prefixZeros(((int) objectGUID[4]) & (0xFF)));
        displayStr.append("-");
        displayStr.append(prefixZeros(((int) objectGUID[7]) & (0xFF)));
        displayStr.append(prefixZeros(((int) objectGUID[6]) & (0xFF)));
        displayStr.append("-");
        displayStr.append(prefixZeros(((int) objectGUID[8]) & (0xFF)));
        displayStr.append(prefixZeros(((int) objectGUID[9]) & (0xFF)));
        displayStr.append("-");
        displayStr.append(prefixZeros(((int) objectGUID[10]) & (0xFF)));
        displayStr.append(prefixZeros(((int) objectGUID[11]) & (0xFF)));
        displayStr.append(prefixZeros(((int) objectGUID[12]) & (0xFF)));
        displayStr.append(prefixZeros(((int) objectGUID[13]) & (0xFF)));
        displayStr.append(prefixZeros(((int) objectGUID[14]) & (0xFF)));
        displayStr.append(prefixZeros(((int) objectGUID[15]) & (0xFF)));
    
        return displayStr.toString();
    }

    /**
     * Pads a byte value to two hex digits: 10 gives "0a" and 171 gives "ab".
     */
    private static String prefixZeros(int value)
    {
        if (value <= 0xF)
        {
            final StringBuilder sb = new StringBuilder("0");
            sb.append(Integer.toHexString(value));

            return sb.toString();
        }
        else
        {
            return Integer.toHexString(value);
        }
    }

    // returns back an array of the supplied non-null, non-empty attributes. null values throw
    // exceptions for the ldap api.
    public static String[] getAttributes(Set<String> attrs)
    {
        // Both null and empty names are dropped; the array follows the set's iteration order.
        return attrs.stream().filter(Predicate.not(Strings::isNullOrEmpty))
                .toArray(String[]::new);
    }

    /**
     * Lowercases the DN and joins its dc= values with dots: "CN=Bob,OU=Users,DC=Corp,DC=Example"
     * gives "corp.example". A null DN returns null, and a DN with no dc parts returns an empty
     * string.
     */
    public static String computeDomain(String distinguishedName)
    {
        String domain = null;

        if (distinguishedName != null)
        {
            distinguishedName = distinguishedName.toLowerCase();
            List<String> path = new ArrayList<>();
            for (String part : distinguishedName.split(","))
            {
                if (part.startsWith("dc="))
                {
                    path.add(part.replace("dc=", ""));
                }
            }
            domain = DOT_JOINER.join(path);
        }

        return domain;
    }

    /**
     * Walks the RDNs from the right and keeps the unbroken run of dc, o or c parts:
     * "CN=x,OU=y,O=Org,C=US" gives "o=org,c=us", always lowercased.
     */
    public static String extractRootFromDistinguishedName(String dn, String defaultRoot)
    {
        // A blank DN, or one whose last part is not a root attribute, yields defaultRoot.
        if (StringUtils.isBlank(dn))
        {
            return defaultRoot;
        }

        String normalizedDn = dn.toLowerCase();
        String[] dnParts = normalizedDn.split(",");
        List<String> rootParts = Lists.newArrayList();
        for (int i = dnParts.length - 1; i >= 0; --i)
        {
            String dnPart = dnParts[i];
            if (SUPPORTED_ROOT_NAMING_ATTRIBUTES.matcher(dnPart).matches())
            {
                // Inserting at the front restores left-to-right order, because the loop walks
                // backwards.
                rootParts.add(0, dnPart);
            }
            else
            {
                break;
            }
        }

        return rootParts.isEmpty() ? defaultRoot : COMMA_JOINER.join(rootParts);
    }

    /**
     * The backslash must be replaced first; otherwise the escapes added afterwards would have
     * their own backslashes escaped again. For example, "a(b" becomes "a\28b".
     */
    public static String escapeMemberString(String member)
    {
        member = member.replace("\\", "\\5C");
        member = member.replace("(", "\\28");
        member = member.replace(")", "\\29");
        member = member.replace("*", "\\2A");
        member = member.replace("/", "\\2F");
        return member;
    }

    /**
     * Only forward slashes are escaped here, with the same hex form as in escapeMemberString.
     */
    public static String escapeSearchDN(String dn)
    {
        dn = dn.replace("/", "\\2F");
        return dn;
    }

    /**
     * Takes the first comma-separated RDN and strips "CN=" or "cn=", so "CN=Bob,OU=Users" gives
     * "Bob"; a mixed-case prefix such as "Cn=" is kept.
     */
    public static String getFirstCNFromDistinguishedName(String distinguishedName)
    {
        String sid = distinguishedName.split(",")[0];
        sid = sid.replace("CN=", "");
        return sid.replace("cn=", "");
    }

    public static String getLDAPUrl(long port, String serverName)
    {
        StringBuilder url = new StringBuilder("ldap://").append(serverName);
        if (port != 0)
        {
            url.append(":").append(port);
        }

        return url.toString();
    }

    /**
     * Unlike the other readers, only a null name short-circuits, and only a NamingException is
     * translated, to UNKNOWN_OBJECT.
     */
    public static byte[] readByteArrayAttribute(SearchResult result, String value)
    {
        try
        {

            if (value == null)
            {
                return null;
            }

            final Attribute attr = result.getAttributes().get(value);

            return attr == null ? null : (byte[]) attr.get();
        }
        catch (NamingException exc)
        {
            throw new LdapSearchException(LdapErrorCode.UNKNOWN_OBJECT, exc);
        }
    }

    /**
     * Returns rather than throws, so callers write "throw newLDAPSearchException(e)"; the original
     * exception is kept as the cause.
     */
    public static LdapSearchException newLDAPSearchException(NamingException exc)
    {
        return new LdapSearchException(LdapErrorCode.getFromJavaxException(exc), exc);
    }

    public static LdapConnectException newLDAPConnectException(NamingException exc)
    {
        return new LdapConnectException(LdapErrorCode.getFromJavaxException(exc), exc);
    }

    public static MemberURL readMemberURL(String memberURL)
    {

        if (memberURL == null)
        {
            throw new IllegalArgumentException("memberURL cannot be null");
        }

        if (!memberURL.startsWith("ldap:///"))
        {
            throw new IllegalArgumentException(
                    "Improper format of group memberURL, does not start with ldap:///");
        }

        String[] parameters = memberURL.substring(8).split("\\?");
        String filter = "";

        if (parameters.length < 3)
        {
            throw new IllegalArgumentException("Improper format of group memberURL,"
                    + "memberURL requires four sections separated by question marks");
        }
        else
        {
            if (parameters.length == 3)
            {
                // With only three sections, the filter defaults to one that matches every entry.
                filter = "(objectclass=*)";
            }
            else
            {
                filter = parameters[3];
            }
        }

        // The values match the SearchControls scopes: 0 for object, 1 for one level and 2 for
        // subtree. Any other text, including "base", keeps 0.
        int scope = 0;
        switch (parameters[2])
        {
        case "one":
            scope = 1;
            break;
        case "sub":
            scope = 2;
            break;
        default:
            break;
        }
        return new MemberURL(parameters[0], parameters[1], scope, filter);
    }

    /**
     * Returns true on the first class found among the attribute's values; an empty set returns
     * false.
     */
    public static boolean classSetMatchesAttribute(Attribute attr, Set<String> classes)
    {
        for (String objectClass : classes)
        {
            if (attr.contains(objectClass))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Converts a Sid, represented as a byte array, into it's string representation.
     * 
     * @param sid
     *            The Sid to convert from binary to string form.
     * @return The Sid in string form.
     */
    public static String convertSidToStringSid(byte sid[])
    {
        // Layout: byte 0 is the revision, byte 1 the sub-authority count, bytes 2 to 7 a
        // big-endian 48-bit authority, then one 4-byte little-endian sub-authority per count
        // starting at byte 8.
        if (sid[0] != 1)
        {
            throw new IllegalArgumentException("SID revision must be 1");
        }

        final StringBuilder stringSidBuilder = new StringBuilder("S-1-");

        // get sub authority count
        final int subAuthorityCount = sid[1] & 0xFF;

        // get authority
        long identifierAuthority = 0;
        int offset = 2;
        // loop through identifierAuthority, point by point...
        for (int i = 0, size = 6; i < size; i++)
        {
            // Shifting the first byte left by 40 bits and the last by 0 reads the authority
            // big-endian, so bytes 00 00 00 00 00 05 give 5.
            identifierAuthority |= (long) (sid[offset + i] & 0xFF) << 8 * (size - 1 - i);
        }
        // append authority
        if (identifierAuthority < Math.pow(2, 32))
        {
            // An authority below 2^32 prints in decimal, while a larger one prints as uppercase
            // hex with a 0x prefix.
            stringSidBuilder.append(Long.toString(identifierAuthority));
        }
        else
        {
            stringSidBuilder.append("0x").append(Long.toHexString(identifierAuthority).toUpperCase());
        }

        // parse out, and append all sub authorities
        offset = 8;
        int size = 4;
        for (int i = 0; i < subAuthorityCount; i++)
        {
            long subAuthority = 0;
            for (int j = 0; j < size; j++)
            {
                // Little-endian with a long accumulator keeps the value unsigned: bytes 15 00 00
                // 00 give 21, and ff ff ff ff give 4294967295 rather than -1.
                subAuthority |= (long) (sid[offset + j] & 0xFF) << 8 * j;
            }

            stringSidBuilder.append("-").append(subAuthority);
            offset += size;
        }

        return stringSidBuilder.toString();
    }

    public static boolean isCustomUpnSuffix(String upn, String distinguishedName)
    {
        // A UPN without '@' is never custom; a null DN makes computeDomain return null, so any
        // suffix counts as custom.
        if (upn.contains("@"))
        {
            final String upnSuffix = upn.substring(upn.lastIndexOf('@') + 1);
            final String domainFromUpnSuffix = LdapUtils.computeDomain(distinguishedName);
            if (!upnSuffix.equalsIgnoreCase(domainFromUpnSuffix))
            {
                return true;
            }
        }

        return false;
    }


}
