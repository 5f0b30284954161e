package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}modulus"/>
 *         &lt;element ref="{}exponent"/>
 *         &lt;element ref="{}authenticity_token"/>
 *         &lt;element ref="{}version"/>
 *         &lt;element ref="{}api"/>
 *         &lt;element ref="{}default_quotas"/>
 *         &lt;element ref="{}system_status"/>
 *         &lt;element ref="{}user"/>
 *         &lt;element ref="{}settings"/>
 *         &lt;element ref="{}http_port"/>
 *         &lt;element ref="{}ssl"/>
 *         &lt;element ref="{}ssl_port"/>
 *         &lt;element ref="{}multi_site_enabled"/>
 *         &lt;element ref="{}site_lookup_external"/>
 *         &lt;element ref="{}needs_credentials"/>
 *         &lt;element ref="{}sync_client_enabled"/>
 *         &lt;element ref="{}authentication"/>
 *         &lt;element ref="{}delegation"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 * <p>
 * This class publicly exposed as JAXB {@link XmlRootElement}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"modulus",
		"exponent",
		"authenticityToken",
		"version",
		"api",
		"defaultQuotas",
		"systemStatus",
		"user",
		"settings",
		"httpPort",
		"ssl",
		"sslPort",
		"multiSiteEnabled",
		"siteLookupExternal",
		"needsCredentials",
		"syncClientEnabled",
		"authentication",
		"delegation"
})
@XmlRootElement(name = "authinfo")
public class Authinfo {

	// Access is by field, so JAXB reads and writes these fields directly and never calls the
	// accessors. Every field name must appear in propOrder above, or building the JAXBContext
	// fails. Output element order follows propOrder, not the order of these declarations.
	@XmlElement(required = true)
	protected String modulus;
	@XmlElement(required = true)
	protected String exponent;
	// The Java name and the XML name differ here, so name carries the underscore form. propOrder
	// still lists the Java field name.
	@XmlElement(name = "authenticity_token", required = true)
	protected String authenticityToken;
	@XmlElement(required = true)
	protected VersionViewModel version;
	@XmlElement(required = true)
	protected MethodListViewModel api;
	@XmlElement(name = "default_quotas", required = true)
	protected QuotaViewModel defaultQuotas;
	@XmlElement(name = "system_status", required = true)
	protected SystemStatusViewModel systemStatus;
	@XmlElement(required = true)
	protected SimpleSiteUserViewModel user;
	@XmlElement(required = true)
	protected SettingsViewModel settings;
	// Because this is a primitive, a missing http_port leaves 0, and that reads the same as a port
	// sent as 0. A primitive can never be null, so this element is always written on output.
	@XmlElement(name = "http_port")
	protected int httpPort;
	// With no annotation, the element name defaults to the field name, ssl. A missing element
	// leaves false.
	protected boolean ssl;
	// Also primitive: absent on input gives 0, and it is always written on output, even when ssl
	// is false.
	@XmlElement(name = "ssl_port")
	protected int sslPort;
	// A missing element leaves false, which cannot be told apart from an explicit false. The same
	// holds for the three boolean fields that follow.
	@XmlElement(name = "multi_site_enabled")
	protected boolean multiSiteEnabled;
	@XmlElement(name = "site_lookup_external")
	protected boolean siteLookupExternal;
	@XmlElement(name = "needs_credentials")
	protected boolean needsCredentials;
	@XmlElement(name = "sync_client_enabled")
	protected boolean syncClientEnabled;
	// Null after unmarshalling if the element is absent. A null non-nillable element is left out
	// on output rather than written empty.
	@XmlElement(required = true)
	protected AuthenticationListViewModel authentication;
	// Unannotated, so it is written as an element named delegation and comes last in the sequence.
	// It is false when absent.
	protected boolean delegation;

	/**
	 * Gets the value of the modulus property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getModulus() {
		return modulus;
	}

	/**
	 * Sets the value of the modulus property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setModulus(String value) {
		this.modulus = value;
	}

	/**
	 * Gets the value of the exponent property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getExponent() {
		return exponent;
	}

	/**
	 * Sets the value of the exponent property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setExponent(String value) {
		this.exponent = value;
	}

	/**
	 * Gets the value of the authenticityToken property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getAuthenticityToken() {
		return authenticityToken;
	}

	/**
	 * Sets the value of the authenticityToken property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setAuthenticityToken(String value) {
		this.authenticityToken = value;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link VersionViewModel }
	 */
	public VersionViewModel getVersion() {
		return version;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *            allowed object is {@link VersionViewModel }
	 */
	public void setVersion(VersionViewModel value) {
		this.version = value;
	}

	/**
	 * Gets the value of the api property.
	 * 
	 * @return possible object is {@link MethodListViewModel }
	 */
	public MethodListViewModel getApi() {
		return api;
	}

	/**
	 * Sets the value of the api property.
	 * 
	 * @param value
	 *            allowed object is {@link MethodListViewModel }
	 */
	public void setApi(MethodListViewModel value) {
		this.api = value;
	}

	/**
	 * Gets the value of the defaultQuotas property.
	 * 
	 * @return possible object is {@link QuotaViewModel }
	 */
	public QuotaViewModel getDefaultQuotas() {
		return defaultQuotas;
	}

	/**
	 * Sets the value of the defaultQuotas property.
	 * 
	 * @param value
	 *            allowed object is {@link QuotaViewModel }
	 */
	public void setDefaultQuotas(QuotaViewModel value) {
		this.defaultQuotas = value;
	}

	/**
	 * Gets the value of the systemStatus property.
	 * 
	 * @return possible object is {@link SystemStatusViewModel }
	 */
	public SystemStatusViewModel getSystemStatus() {
		return systemStatus;
	}

	/**
	 * Sets the value of the systemStatus property.
	 * 
	 * @param value
	 *            allowed object is {@link SystemStatusViewModel }
	 */
	public void setSystemStatus(SystemStatusViewModel value) {
		this.systemStatus = value;
	}

	/**
	 * Gets the value of the user property.
	 * 
	 * @return possible object is {@link SimpleSiteUserViewModel }
	 */
	public SimpleSiteUserViewModel getUser() {
		return user;
	}

	/**
	 * Sets the value of the user property.
	 * 
	 * @param value
	 *            allowed object is {@link SimpleSiteUserViewModel }
	 */
	public void setUser(SimpleSiteUserViewModel value) {
		this.user = value;
	}

	/**
	 * Gets the value of the settings property.
	 * 
	 * @return possible object is {@link SettingsViewModel }
	 */
	public SettingsViewModel getSettings() {
		return settings;
	}

	/**
	 * Sets the value of the settings property.
	 * 
	 * @param value
	 *            allowed object is {@link SettingsViewModel }
	 */
	public void setSettings(SettingsViewModel value) {
		this.settings = value;
	}

	/**
	 * Gets the value of the httpPort property.
	 * 
	 */
	public int getHttpPort() {
		return httpPort;
	}

	/**
	 * Sets the value of the httpPort property.
	 * 
	 */
	public void setHttpPort(int value) {
		this.httpPort = value;
	}

	/**
	 * Gets the value of the ssl property.
	 * 
	 */
	public boolean isSsl() {
		return ssl;
	}

	/**
	 * Sets the value of the ssl property.
	 * 
	 */
	public void setSsl(boolean value) {
		this.ssl = value;
	}

	/**
	 * Gets the value of the sslPort property.
	 * 
	 */
	public int getSslPort() {
		return sslPort;
	}

	/**
	 * Sets the value of the sslPort property.
	 * 
	 */
	public void setSslPort(int value) {
		this.sslPort = value;
	}

	/**
	 * Gets the value of the multiSiteEnabled property.
	 * 
	 */
	public boolean isMultiSiteEnabled() {
		return multiSiteEnabled;
	}

	/**
	 * Sets the value of the multiSiteEnabled property.
	 * 
	 */
	public void setMultiSiteEnabled(boolean value) {
		this.multiSiteEnabled = value;
	}

	/**
	 * Gets the value of the siteLookupExternal property.
	 * 
	 */
	public boolean isSiteLookupExternal() {
		return siteLookupExternal;
	}

	/**
	 * Sets the value of the siteLookupExternal property.
	 * 
	 */
	public void setSiteLookupExternal(boolean value) {
		this.siteLookupExternal = value;
	}

	/**
	 * Gets the value of the needsCredentials property.
	 * 
	 */
	public boolean isNeedsCredentials() {
		return needsCredentials;
	}

	/**
	 * Sets the value of the needsCredentials property.
	 * 
	 */
	public void setNeedsCredentials(boolean value) {
		this.needsCredentials = value;
	}

	/**
	 * Gets the value of the syncClientEnabled property.
	 * 
	 */
	public boolean isSyncClientEnabled() {
		return syncClientEnabled;
	}

	/**
	 * Sets the value of the syncClientEnabled property.
	 * 
	 */
	public void setSyncClientEnabled(boolean value) {
		this.syncClientEnabled = value;
	}

	/**
	 * Gets the value of the authentication property.
	 * 
	 * @return possible object is {@link AuthenticationListViewModel }
	 */
	public AuthenticationListViewModel getAuthentication() {
		return authentication;
	}

	/**
	 * Sets the value of the authentication property.
	 * 
	 * @param value
	 *            allowed object is {@link AuthenticationListViewModel }
	 */
	public void setAuthentication(AuthenticationListViewModel value) {
		this.authentication = value;
	}

	/**
	 * Gets the value of the delegation property.
	 * 
	 */
	public boolean isDelegation() {
		return delegation;
	}

	/**
	 * Sets the value of the delegation property.
	 * 
	 */
	public void setDelegation(boolean value) {
		this.delegation = value;
	}

}
