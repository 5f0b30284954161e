/*
 * Holds an ordered list of connection entries and converts it to and from a keychain XML string.
 * Each entry pairs connection attributes, which identify a data connection, with value attributes,
 * which hold stored credentials and flags. Callers parse or build a keychain, then find entries by
 * attribute subset, edit them, merge other keychains into them, and serialize them back with
 * getString. Edits reach entries through the shared item references that getConnections returns.
 * Connection attributes named in ConnectionConstants.SECRET_ATTRIBUTE are rejected on every path
 * that builds or sets them.
 */
package com.elverel.keychain;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.elverel.domain.nativeapi.ConnectionConstants;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.xml.SafeXmlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class instrospects on a keychain's XML and manages it as a list of connection attributes with their related value attributes.
 */
public class Keychain
{
  
  private static final String VERSION = "version";
  /**
   * Written as the root's version attribute by getString; parsing reads neither the root name nor
   * this attribute.
   */
  private static final String VERSION_NUMBER = "6.3";
  private static final String KEYCHAIN = "keychain";
  private static final String CONNECTION = "connection";
  private static final String VALUE = "value";
  /**
   * Inputs longer than this many characters are only logged as a warning; they are still parsed.
   */
  private static final int KEYCHAINLENGTHTHRESHOLD = 1000000;
  private final Logger m_logger = LoggerFactory.getLogger(Keychain.class);

  // List of attributes that should always be considered sensitive
  final static Set<String> PASSWORD_ATTRIBUTES = Collections.unmodifiableSet( Sets.newHashSet(
      "password", 
      "mdwpassword", 
      "server-userid",
      "id-token",
      "REFRESHTOKEN", 
      "ACCESSTOKEN", 
      "CLIENTID", 
      "CLIENTSECRET", 
      "ga-client-secret", 
      "ga-client-id",
      "managed-keychain",
      "embedded-user-keychain"
  ) );
  
  /**
   * Order matters: prepend and append place entries at either end, and getFirstMatching returns
   * the earliest match.
   */
  private List<KeychainItem> m_items;
  
  /**
   * Connection attributes are used for matching and identity, while value attributes hold
   * credentials and flags; both maps take part in equals and hashCode.
   */
  public static class KeychainItem {
    
    /**
     * May hold null values through setConnectionAttribute; getString drops them when writing.
     */
    private Map<String, String> m_connectionAttributes;
    /**
     * Only getString's transform function alters these on output; toString masks the keys in
     * PASSWORD_ATTRIBUTES.
     */
    private Map<String, String> m_valueAttributes;
    
    public KeychainItem() {
      m_connectionAttributes = new HashMap<>();
      m_valueAttributes = new HashMap<>();
    }
    
    /**
     * 
     * @param connection non null map of connection attributes
     * @param username may be null
     * @param password may be null
     * @param authenticationMode may be null
     */
    public KeychainItem(Map<String, String> connection, String username, String password, String authenticationMode) {
      m_connectionAttributes = new HashMap<>();
      m_valueAttributes = new HashMap<>();
      
      if(connection == null ) {
        throw new IllegalArgumentException("connection attributes is null");
      }
      else {
        // The class attribute is required here but not by the other constructors.
        if (!connection.containsKey("class")) {
          throw new TableauRuntimeException("Missing mandatory attribute 'class': " + connection, new ServerStatusInfo(new TableauErrorCode(311735994), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        // The intersection is computed only to name the offending keys in the message.
        if (hasInvalidConnectionAttribute(connection)) {
          Set<String> attrs = Sets.intersection(ConnectionConstants.SECRET_ATTRIBUTE, connection.keySet());
          throw new TableauRuntimeException("Invalid connection attribute : " + attrs, new ServerStatusInfo(new TableauErrorCode(-2088094611), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        m_connectionAttributes.putAll(connection);
      }
      
      // A null argument leaves that value attribute unset, because setValueAttribute only stores
      // non-null values.
      setValueAttribute("username", username);
      setValueAttribute("password", password);
      setValueAttribute("authentication", authenticationMode);
    }
    
    /**
     * Builds an item from a connection element; secret attributes on the connection are rejected.
     * @param connectionEl connection element, optionally holding a value element
     */
    private KeychainItem(Element connectionEl) {
        m_connectionAttributes = new HashMap<>();
        m_valueAttributes = new HashMap<>();
        
        for(Attribute attribute: connectionEl.attributes()) {
          if (ConnectionConstants.SECRET_ATTRIBUTE.contains(attribute.getName())) {
            throw new TableauRuntimeException("Invalid connection attribute : " + attribute.getName(), new ServerStatusInfo(new TableauErrorCode(1630759560), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
          }
          else {
            m_connectionAttributes.put(attribute.getName(), attribute.getValue());
          }
        }
        
        // Only the first value element is read; any further value elements under the same
        // connection are ignored.
        List<Element> valueEls = connectionEl.elements(VALUE);
        
        if (!valueEls.isEmpty()) {
          for(Attribute attribute: valueEls.get(0).attributes()) {
          m_valueAttributes.put(attribute.getName(), attribute.getValue());
        }
      }
    }
    
    /**
     * 
     * @param connection map of connection attributes, can be null
     * @param value map of value attributes, can be null
     */
      public KeychainItem(Map<String, String> connection, Map<String, String> value) {
          // The secret check runs before copying; a null connection passes it and yields empty
          // maps.
          if (hasInvalidConnectionAttribute(connection)) {
              Set<String> attrs = Sets.intersection(ConnectionConstants.SECRET_ATTRIBUTE, connection.keySet());
              throw new TableauRuntimeException("Invalid connection attribute : " + attrs, new ServerStatusInfo(new TableauErrorCode(185540762), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
          }
          // Both maps are copied, so later changes to the caller's maps do not reach this item.
          m_connectionAttributes = connection == null ? new HashMap<>() : new HashMap<>(connection);
          m_valueAttributes = value == null ? new HashMap<>() : new HashMap<>(value);
      }
    
    /**
     * Deep-copies the two maps by reusing the map constructor, so the copy is validated again.
     */
    public KeychainItem(KeychainItem connection) {
      this(connection.m_connectionAttributes, connection.m_valueAttributes);
    }
    
    /**
     * A null map counts as valid; any shared key, for example a map holding one secret key among
     * ordinary ones, makes it invalid.
     */
    public static boolean hasInvalidConnectionAttribute(Map<String, String> connection) {
      return (connection != null && !Collections.disjoint(ConnectionConstants.SECRET_ATTRIBUTE, connection.keySet()));
    }

    /**
     * True when any value key is in PASSWORD_ATTRIBUTES, for example {password=p} gives true and
     * {username=u} gives false; connection attributes are not checked.
     */
    public boolean hasPassword() {
      return !Sets.intersection(PASSWORD_ATTRIBUTES, m_valueAttributes.keySet()).isEmpty();
    }
    
    public void deletePasswordAttributes() {
      for (String attribute : PASSWORD_ATTRIBUTES) {
        m_valueAttributes.remove(attribute);
      }
    }
    
    public void deleteTempPasswords() {
        String ephemeralVal = m_valueAttributes.get("ephemeral");
        // Boolean.valueOf is case-insensitive, so "TRUE" and "true" both trigger the removal,
        // while null or any other text leaves the item unchanged.
        if (Boolean.valueOf(ephemeralVal)) {
            deletePasswordAttributes();
            m_valueAttributes.remove("ephemeral");
        }
    }
    
    public void deleteValues() {
      m_valueAttributes = new HashMap<>();
    }
    
    /**
     * Subset test: an item with {class=a, server=s} matches {class=a} but not {class=a, port=1};
     * an empty map matches every item.
     */
    public boolean matches( Map<String, String> attrs ) {
      return m_connectionAttributes.entrySet().containsAll( attrs.entrySet() );
    }
    
    /**
     * Like matches, but a cloudfile class is first replaced on a copy by its storage provider
     * name, so the item's own map is untouched.
     */
    public boolean matchesForFlow( Map<String, String> attrs )
    {
      Map<String, String> remappedAttrs = new HashMap<>( m_connectionAttributes );
      String dbClass = remappedAttrs.get( "class" );
      if(dbClass != null && dbClass.startsWith("cloudfile"))
        remappedAttrs.put("class",getStorageProviderFromCloudFileClassName( dbClass ));
      
      return remappedAttrs.entrySet().containsAll( attrs.entrySet() );
    }
    
    public String getDbClass() {
      return m_connectionAttributes.get( "class" );
    }
    
    public String getDbSubClass() {
      return m_connectionAttributes.get( "data-subclass" );
    }
    
    /**
     * Reads the connection attribute; a username stored among the value attributes is not returned
     * here.
     */
    public String getUsername() {
      return m_connectionAttributes.get( "username" );
    }

    public String getName() {
      return m_connectionAttributes.get( "name" );
    }

    public void setUsername(String username) {
      m_connectionAttributes.put( "username", username );
    }
    
    public String getServer() {
      return m_connectionAttributes.get("server");
    }

    public void setServer(String server) {
      m_connectionAttributes.put( "server", server );
    }

    public String getConnectionAttribute(String attribute) {
      return m_connectionAttributes.get( attribute );
    }
    
    public Object getPort() {
        return m_connectionAttributes.get("port");
      }
    
    public String getValueAttribute(String attribute) {
      return m_valueAttributes.get( attribute );
    }
    
    /**
     * Returns a copy, so edits to the result do not change the item; use setValueAttribute
     * instead.
     */
    public Map<String, String> getValueAttributes() {
      return new HashMap<>(m_valueAttributes);
    }

    /**
     * Any non-empty oauth-client value counts, including server and server-custom.
     */
    public boolean isOAuthConnection() 
    {
      String oauthClient = getConnectionAttribute(  "oauth-client" );
      return !Strings.isNullOrEmpty( oauthClient );       
    }
    
    public boolean isLegacyOAuthConnection()
    {
      String oauthClient = getConnectionAttribute(  "oauth-client" );
      // Both conditions are needed: a non-empty oauth-client and a class listed in the legacy set.
      return (!Strings.isNullOrEmpty( oauthClient ) && ConnectionConstants.LEGACY_OAUTH_CLASSES_AND_QUICKBOOKS.contains( getDbClass() ));
    }

    public boolean isOAuthServerCustomConnection() {
      return "server-custom".equals( getConnectionAttribute( "oauth-client" ));
    }
    
    public boolean isServiceAccountOAuthKeychain() {
      return ( getValueAttribute( "service-account-json" ) != null );
    }

    public boolean isPackagedConnection(){
        return ( "true".equals(getConnectionAttribute("isPackaged")));
    }

    /**
     * Matches only the exact class names dataengine and hyper.
     */
    boolean isTdeOrHyperConnection() {
        final String classAttr = m_connectionAttributes.get("class");
        return !Strings.isNullOrEmpty(classAttr)
                && ("dataengine".equals(classAttr) || "hyper".equals(classAttr));
    }

    public boolean isEmbeddedOAuthUserKey() {
        return ( getConnectionAttribute(  "server-userid" ) != null && Objects.equals(getValueAttribute("embedded-user-keychain"),"true") );
    }
    
    /**
     * Value attributes override connection attributes of the same name, unless the value is null
     * or empty, for example connection {username=a} with value {username=""} keeps a.
     */
    public Map<String, ? extends CharSequence> getCombinedAttributeMap() {
      Map<String, CharSequence> result = new HashMap<>(m_connectionAttributes);
      for( String attributeName : m_valueAttributes.keySet() ) {
        String attributeValue = m_valueAttributes.get( attributeName );
        if( !Strings.isNullOrEmpty( attributeValue ) ) {
          result.put( attributeName, attributeValue );
        }
      }
      
      return result;
    }

    /**
     * Passing null removes the attribute instead of storing null.
     */
    public void setValueAttribute(String attributeName, String attributeValue) {
      m_valueAttributes.remove( attributeName );
      if (attributeValue != null)
        m_valueAttributes.put( attributeName, attributeValue );      
    }

    public boolean setConnectionAttribute(String attributeName, String attributeValue) {
	  // The no-change check runs before the secret check, so setting an absent key to null returns
	  // false and never throws.
	  if (Objects.equals(attributeValue, m_connectionAttributes.get(attributeName))) {
		return false;
	  }

      if (ConnectionConstants.SECRET_ATTRIBUTE.contains(attributeName)) {
        throw new TableauRuntimeException("Invalid connection attribute : " + attributeName, new ServerStatusInfo(new TableauErrorCode(-1585531854), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      } else {
        m_connectionAttributes.put( attributeName, attributeValue );
        return true;
      }
    }
    
    /**
     * With replaceIfExists false an existing password is kept; a null password is still stored
     * when none exists or replacement is asked for.
     */
    public void setPassword(String password, boolean replaceIfExists) {
      String passwordAttribute = m_valueAttributes.get("password");
      if(passwordAttribute == null || replaceIfExists == true) {
        m_valueAttributes.put("password", password);
      }      
    }
    
    /**
     * Remove username from connection and value attributes
     */
    public void removeUsername() {
      m_connectionAttributes.remove("username");
      m_valueAttributes.remove("username");
    }
    
    public Map<String, String> getConnectionAttributes() {
      return new HashMap<>(m_connectionAttributes);
    }

    /**
     * Two items are equal only when both their connection and value maps are equal entry by entry.
     */
    @Override
    public boolean equals( Object obj ) {
      if (!(obj instanceof KeychainItem)) {
        return false;
      }
      
      KeychainItem other = (KeychainItem)obj;
      return Objects.equals( m_connectionAttributes, other.m_connectionAttributes ) &&
             Objects.equals( m_valueAttributes, other.m_valueAttributes );
    }
    
    @Override
    public int hashCode() {
      return Objects.hash( m_connectionAttributes, m_valueAttributes );
    }

  }
  
  public Keychain() {
    m_items = new ArrayList<>();
  }
  
  /**
   * Create a Keychain from a string. Anything that's not formatted as a proper Keychain XML string will trigger
   * an exception to be thrown. A null or empty string gives an empty Keychain.
   * @param xmlString string in Keychain format.
   */
  public Keychain( String xmlString ) {
    m_items = new ArrayList<>();
    
    // Both null and empty input give an empty keychain without parsing.
    if (Strings.isNullOrEmpty(xmlString)) {
      return;
    }
    
    int length = xmlString.length();
    if (length > KEYCHAINLENGTHTHRESHOLD) {
        m_logger.warn("Keychain is too long: " + length);
    }
        
    try {
      Document document = SafeXmlParser.parseText( xmlString );
      Element root = document.getRootElement();
    
      // Only direct children named connection become items; other children are ignored, and each
      // item is validated by the element constructor.
      List<Element> connectionEls = root.elements(CONNECTION);

      List<KeychainItem> keychainItems = connectionEls.stream().map(element -> new KeychainItem(element)).collect(Collectors.toList());
      
      m_items = keychainItems;
    }
    catch( DocumentException e ) {
      // Malformed XML is wrapped in a runtime exception carrying the parse error as its cause.
      throw new TableauRuntimeException( new ServerStatusInfo( new TableauErrorCode( 430642150 ), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ), e );
    }
  }
  
  public Keychain( List<KeychainItem> keychainItems ) {
      m_items = new ArrayList<>();
      
      // Null or empty input leaves an empty mutable list; otherwise each item is copied, so the
      // keychain does not share items with the caller's list.
      if(keychainItems == null || keychainItems.size() == 0) {
          return;
      }

      m_items = keychainItems.stream().map(KeychainItem::new).collect(Collectors.toList());
  }

  public Keychain( Keychain other ) {
    // Items are copied one by one, so edits to the new keychain's items do not reach the other
    // keychain.
    m_items = other.getConnections().stream().map( KeychainItem::new ).collect( Collectors.toList() );
  }
  
  public int size() {
    return m_items.size();
  }
  
  /**
   * The list is a new one, but its items are the live instances, so edits made through them change
   * this keychain.
   */
  public List<KeychainItem> getConnections() {
    return new ArrayList<>(m_items);
  }

  public void addAttributesForAuth(String xmlString) {
    int length = (xmlString == null) ? 0 : xmlString.length();
    if (length > KEYCHAINLENGTHTHRESHOLD) {
        m_logger.warn("AddAttributesForAuth: Keychain is too long: " + length);
    }
    // Parses the string with the String constructor, so null or empty adds nothing and malformed
    // XML throws.
    addAttributesForAuth(new Keychain(xmlString));
  }
  
  public void addAttributesForAuth(Keychain other) {
    // Appends only items with a password attribute; they are the same instances held by other, not
    // copies, so later edits to them show in both keychains.
    m_items.addAll( other.m_items.stream().filter( KeychainItem::hasPassword ).collect(Collectors.toList()) );
  }
  
  /**
   * Removes entries whose connection map equals the given one exactly, then inserts the new entry
   * at the front.
   */
  public void replaceOrPrependConnection(Map<String, String> connection, Map<String, String> value) {
    removeConnection( connection );
    
    prependConnection( connection, value );
  }
  
  public void replaceOrAppendConnection(Map<String, String> connection, Map<String, String> value) {
    removeConnection( connection );
    
    appendConnection( connection, value );
  }
  
  /**
   * The size check together with the subset test means only exact equality removes, for example
   * {class=a} removes an item with {class=a} but not one with {class=a, server=s}.
   */
  public void removeConnection(Map<String, String> connectionMap) {
    
    // Remove only if the connection Map and the the existing Map are of the same size
    m_items.removeIf(c -> c.matches(connectionMap) && 
                          c.getConnectionAttributes().size() == connectionMap.size());

  }

  /**
   * Each connection of the given keychain removes the exact-match entries here; its value
   * attributes are not compared.
   */
  public void removeConnections(Keychain keychainKey) {
    
    for (Keychain.KeychainItem conn : keychainKey.m_items) {
      this.removeConnection(conn.getConnectionAttributes());
    }
  }
  
  public void prependConnection( Map<String, String> connection, Map<String, String> value ) {
    addConnection( connection, value, true );
  }

  public void prependConnection(KeychainItem connection) {
      addConnection(connection, true);
  }
  
  public void appendConnection( Map<String, String> connection, Map<String, String> value ) {
    addConnection( connection, value, false );
  }
  
  private void addConnection( Map<String, String> connection, Map<String, String> value, boolean addToFront ) {
    // Nothing is added when both maps are null or empty; otherwise the item is built and validated
    // by the two-map constructor.
    if((connection == null || connection.isEmpty()) && (value == null || value.isEmpty())) {
      return;
    }
    
    addConnection(new KeychainItem(connection,value), addToFront);
  }
  
  public void addConnection( KeychainItem connection, boolean addToFront ) {
    // Index 0 prepends and the current size appends; the item is copied, so the caller's instance
    // stays separate from this keychain.
    m_items.add( addToFront ? 0 : m_items.size() , new KeychainItem(connection));
  }
  
  /**
   * Uses the subset test, so an empty map returns true whenever the keychain has any item.
   */
  public boolean contains( Map<String, String> attrs ) {
    return m_items.stream().anyMatch( c -> c.matches( attrs ) );
  }
  
  public String getString() {
    // Don't remap secrets
    return getString( (entry) -> entry.getValue() );
  }

  /**
   * Checks if it contains a packaged connections in the Keychain.
   * @return true if contains a packaged connection.
   */
  public boolean hasPackagedExtractConnection() {
      return m_items.stream().anyMatch(kci -> kci.isTdeOrHyperConnection() && kci.isPackagedConnection());
  }

  /**
   * Only value attributes pass through transformValues; connection attributes are always written
   * as stored.
   */
  private String getString( Function<Map.Entry<String, String>, String> transformValues ) {
    Document doc = DocumentFactory.getInstance().createDocument();
    Element root = doc.addElement( KEYCHAIN );
    
    root.addAttribute( VERSION, VERSION_NUMBER );
    
    for (KeychainItem conn : m_items) {
      Map<String, String> connectionAttributes = conn.getConnectionAttributes();
      // Works on a copy, so dropping null values here does not change the item.
      connectionAttributes.values().removeIf(Objects::isNull);
      Element connEl = root.addElement( CONNECTION );
      for (Map.Entry<String, String> connAttr : connectionAttributes.entrySet()) {
        connEl.addAttribute(connAttr.getKey(), connAttr.getValue());
      }
      
      Map<String, String> valueAttributes = conn.getValueAttributes();
      // A connection with no value attributes is written without a value element.
      if (valueAttributes.isEmpty())
        continue;
      
      Element valueEl = connEl.addElement( VALUE );
      for (Map.Entry<String, String> valueAttr : valueAttributes.entrySet()) {
        valueEl.addAttribute(valueAttr.getKey(), transformValues.apply( valueAttr ));
      }
    }
    
    return doc.asXML();
  }
  
  /**
   * Returns the earliest item in list order whose connection attributes contain all the given
   * entries.
   */
  public Optional<KeychainItem> getFirstMatching(Map<String, String> attrs) {
    return m_items.stream().filter(c -> c.matches( attrs )).findFirst();    
  }
  
  public Map<String, String> getValueFromMatchedConnection(Map<String, String> connAttrs) {
    // When nothing matches, an empty mutable map is returned instead of null.
    return getFirstMatching( connAttrs ).map( conn -> conn.getValueAttributes() ).orElse( new HashMap<>() );
  }
  
  public void changeConnectionValueAttribute(Map<String, String> attrs, String name, String val) {
    // Every matching item is updated, not just the first; a null value removes the attribute from
    // each.
    m_items.stream().filter(c -> c.matches( attrs )).forEach(c -> c.setValueAttribute( name, val ) );    
  }

  public void changeConnectionValueAttributeNonOAuth(Map<String, String> attrs, String name, String val) {
    m_items.stream().filter(c -> c.matches( attrs ) && !c.isOAuthConnection() ).forEach(c -> c.setValueAttribute( name, val ) );
  }

  public boolean changeConnectionAttribute(Map<String, String> attrs, String name, String val) {
	// Collecting to a list before contains forces the update on every match instead of stopping at
	// the first; the result is true when at least one item actually changed.
	return m_items.stream().filter(c -> c.matches( attrs )).map(c -> c.setConnectionAttribute( name, val ))
			.collect(Collectors.toList()).contains(true);
  }
  
  public boolean changeConnectionAttributeNonOAuth(Map<String, String> attrs, String name, String val) {
	// Same as changeConnectionAttribute, but items with a non-empty oauth-client are skipped.
	return m_items.stream().filter(c -> c.matches( attrs ) && !c.isOAuthConnection() ).map(c -> c.setConnectionAttribute( name, val ))
			.collect(Collectors.toList()).contains(true);
  }

  
  public void deletePasswords() {
    for (KeychainItem conn : m_items) {
      conn.deletePasswordAttributes();
      // Sets the connection attribute to null; when it is absent this returns false and changes
      // nothing.
      conn.setConnectionAttribute("server-userid", null);
    }
  }
  
  public void deletePasswordsForNonManagedOAuthKeychain()
  {
    for (KeychainItem conn : m_items) {
      // Items carrying a managed-keychain value attribute keep their passwords and server user id.
      if((conn.getValueAttribute("managed-keychain")) != null)
      {
        continue;
      }
      conn.deletePasswordAttributes();
      conn.setConnectionAttribute("server-userid", null);
    }
  }
  
  public void deleteValues() {
    m_items.forEach(c-> c.deleteValues());
  }
  
  public void deleteTempPasswords() {
      m_items.forEach(KeychainItem::deleteTempPasswords);
  }

  // Creates an empty keychain with no password, but will toggle OAuth
  public static Keychain createManagedOAuthKeychain(Map<String,String> connection,String actor) {
    // Copies only the class from the given connection and marks the item as managed through a
    // value attribute; a null connection map throws a NullPointerException.
    Map<String, String> conn = new HashMap<>();
    conn.put("class", connection.get("class"));
    //set a default username
    conn.put("username", actor);
    conn.put("oauth-client", "server");
    Map<String, String> value = new HashMap<>();
    value.put("managed-keychain", "true");
    Keychain kc = new Keychain();
    kc.appendConnection( conn, value );
    return kc;
  }
  
  public boolean setPromptForOAuth(String dbclass) {
    boolean updatesMade = false;
    for (KeychainItem conn : m_items) {
        // Objects.equals lets a null dbclass select items that have no class attribute.
        if (Objects.equals(conn.getDbClass(), dbclass)) {
            conn.setConnectionAttribute("oauth-client", "server-custom");
            conn.setConnectionAttribute("server-userid", null);
            //remove this afterwares, even if the user prompts again
            conn.deleteValues();
            // Set once any class matches, even when the items already held these values.
            updatesMade = true;
        }

    }
    return updatesMade;
  }
  
  public void editConnectionCustomOAuth(Map<String, String> connAttrs, String serverUserId, String username) {
    // getConnections returns the live items, so the changes apply to this keychain.
    for(KeychainItem connection : getConnections()) {
      if( connection.matches( connAttrs ) ) {
        connection.setConnectionAttribute( "oauth-client", "server-custom" );
        connection.setConnectionAttribute( "server-userid", serverUserId );
        // A null username leaves the existing username in place.
        if( username != null ) {
          connection.setConnectionAttribute( "username", username );
        }
        connection.deleteValues();
        // The flag is added after deleteValues so it survives the clearing; with a null
        // serverUserId the item ends with no value attributes.
        if(serverUserId != null) {
          connection.setValueAttribute("embedded-user-keychain","true");
        }
      }
    }
  }
  
  /**
   * For all the managed keychain connections, try to find a match connection in the given managedKeychain then populate attributes from there
   * @param managedKeychain
   */
  public void populateFromManaged( Keychain managedKeychain ) {
    // TODO: Just do this once ... right now it through managed keychains each connection.
    if(managedKeychain == null) {
      return;
    }
    for(KeychainItem connection : getConnections()) {
      // Not a managed connection.. bail
      if(connection.getValueAttribute( "managed-keychain" ) == null) {
        continue;
      }
      // Pull out the leaf as it will be different for the managed connection
      Map<String, String> connAttributes = connection.getConnectionAttributes();
      // The leaf name is removed only from this copy, so the item keeps it while it is compared
      // with managed entries.
      connAttributes.remove( "leaf-connection-name" );
      
      // Find any possible managed connection and merge values if needed
      for(KeychainItem managedConnection : managedKeychain.getConnections()) {
        Map<String, String> managedConnAttrs = managedConnection.getConnectionAttributes();
        // Requires full map equality with the managed entry, which keeps its own attributes.
        if(connAttributes.equals( managedConnAttrs )) {
          // Clearing before copying means that when several managed entries match, the last one's
          // values are what remain.
          connection.deleteValues();
          
          // Very naive merging.. if they ever get conflicting values, always take the ds values
          for(Map.Entry<String, String> entry : managedConnection.getValueAttributes().entrySet()) {
            connection.setValueAttribute( entry.getKey(), entry.getValue() );
          }
        }
      }
    }
  }
  
  public void mergeWith(Keychain keychainToMerge) {
    if(keychainToMerge == null) {
      return;
    }
    
    for(KeychainItem connection : keychainToMerge.getConnections()) {
      // If it doesnt have values attributes, then ignore it.. we are not really trying to put/replace anything with nothing
      if(connection.getValueAttributes().isEmpty()) {
        continue;
      }
      // Each call prepends, so when merging [A, B] the result starts with B and then A.
      replaceOrPrependConnection( connection.getConnectionAttributes(), connection.getValueAttributes() );
    }
  }
  
  public void mergeWithForFlow(Keychain keychainToMerge) {
	  if(keychainToMerge == null) {
		  return;
	  }
	  for(KeychainItem connection : keychainToMerge.getConnections()) {
		  // If it doesnt have values attributes, then ignore it.. we are not really trying to put/replace anything with nothing
		  if(connection.getValueAttributes().isEmpty()) {
			  continue;
		  }
		  // Each matching connection is replaced by a merged item placed at the front
		  for(KeychainItem keychain : this.getConnections()){			  
			  // A cloudfile item matches input naming its provider, for example class
			  // cloudfile:foo-bar is compared as foo.
			  if(keychain.matchesForFlow( connection.getConnectionAttributes() )){
				  KeychainItem newKeychain = new KeychainItem();
				  Map<String, String> newConnectionAttr  = keychain.getConnectionAttributes();
				  // Overriding keychain connection attributes with input connection attributes, except a cloudfile class
                  for(Map.Entry<String, String> connectionAttr :  connection.getConnectionAttributes().entrySet()){
                      // Keeps the existing cloudfile class so the provider name from the input
                      // does not replace it.
                      if (connectionAttr.getKey().equals("class") && newConnectionAttr.getOrDefault("class", "").startsWith("cloudfile")) {
                          // Skip overwriting
                          continue;
                      }
                      newConnectionAttr.put(connectionAttr.getKey(),connectionAttr.getValue());
                  }

				  // now combine keychain item 
				  for(Map.Entry<String, String> connectionAttr : newConnectionAttr.entrySet()){
					  // Values equal to null on the new empty item are skipped by
					  // setConnectionAttribute, so null-valued attributes are dropped.
					  newKeychain.setConnectionAttribute( connectionAttr.getKey(), connectionAttr.getValue() );
				  }
				  // Overriding keychain value attributes with the input connection's value attributes
				  Map<String, String> newValueAttr = keychain.getValueAttributes();
				  // Input value attributes override the existing ones with the same key; other
				  // existing values are kept.
				  newValueAttr.putAll(connection.getValueAttributes());
				  for(Map.Entry<String, String> valueAttr : newValueAttr.entrySet()){
					  newKeychain.setValueAttribute( valueAttr.getKey(), valueAttr.getValue() );
				  }
				  // Removes every entry whose connection map equals the old item's, then puts the
				  // merged item at the front; iterating over a copy of the list keeps this safe to
				  // do inside the loop.
				  this.removeConnection( keychain.getConnectionAttributes() );
				  addConnection(newKeychain,true);
			  }				  
		  }
	  }
  }
  /**
   * Precondition: the name must contain a colon; the provider is the text after the first colon up
   * to the first hyphen, for example cloudfile:foo-bar gives foo.
   */
  private static String getStorageProviderFromCloudFileClassName(String dbClass) {
    String provider = dbClass.split(":")[1].split("-")[0];
    return provider;
  }
  
  /**
   * Every item whose connection attributes contain connAttrs is edited.
   */
  public void editConnectionExternal(Map<String, String> connAttrs, String server, String port, String username, Boolean keepPassword, String password) 
  {
    for(KeychainItem connection : getConnections()) 
    {      
      if( connection.matches( connAttrs ) ) 
      {
        editConnectionInternal(connection, server, port, username, keepPassword, password);
      }
    }
  }
  
  public void editConnectionExternal(String uniqueIdentifier, String server, String port, String username, Boolean keepPassword, String password) 
  {
      // Null is rejected up front, since it would otherwise match items that lack a connectionId.
      if (uniqueIdentifier == null) {
    	  throw new TableauRuntimeException("Unique identifier must not be null",
                  new ServerStatusInfo(new TableauErrorCode(-1196525038), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      }
	  for (KeychainItem connection : getConnections())  
      {
    	  // All items sharing this connectionId are edited, not only the first.
    	  if (uniqueIdentifier.equals(connection.getConnectionAttribute("connectionId"))) 
    	  {
              this.editConnectionInternal(connection, server, port, username, keepPassword, password);
          }
      }
  }
    
  private void editConnectionInternal(KeychainItem connection, String server, String port, String username, Boolean keepPassword, String password) 
  {
	  // Change server value if needed
	  if(server != null && connection.getServer() != null) 
	  {
	    // The server is only replaced when the item already has one; it is never added.
	    connection.setServer(server);
	  }
	  // Change port value if needed
	  if(port != null && connection.getConnectionAttribute("port") != null) 
	  {
        // Like the server, the port is only replaced when already present.
        connection.setConnectionAttribute("port", port);
      }
      // Update credentials stored if needed
      this.updateConnectionCredentials(connection, username, keepPassword, password);
  }

  /**
   * With keepPassword TRUE and password p the stored password becomes p; with FALSE it is removed;
   * with null it is left as is.
   */
  private void updateConnectionCredentials(KeychainItem connection, String username, Boolean keepPassword, String password) {
    // Update username and/or password if required
      if (username != null && connection.getUsername() != null) {
          connection.setUsername(username);
      }
      // Any OAuth setup is removed whenever credentials are edited, even if no new username or
      // password is given.
      if (connection.isOAuthConnection()) {
          connection.setConnectionAttribute("server-userid", null);
          connection.setConnectionAttribute("oauth-client", null);
          connection.setValueAttribute("embedded-user-keychain", null);
      }
      if ((Boolean.TRUE.equals(keepPassword) && password != null) || (username != null && connection.getValueAttribute("username") != null)) {
              if (Boolean.TRUE.equals(keepPassword) && password != null) {
              connection.setValueAttribute("password", password);
          }
          // The value username is only replaced when one is already stored, mirroring the
          // connection username above.
          if (username != null && connection.getValueAttribute("username") != null) {
              connection.setValueAttribute("username", username);
          }
        }
      if (Boolean.FALSE.equals(keepPassword)) {
          connection.setValueAttribute("password", null);
      }
  }

  @Override
  public Keychain clone() {
    // Deep copy through the copy constructor; it does not call Object.clone.
    return new Keychain(this);
  }

  @Override
  public boolean equals( Object obj ) {
    if (!(obj instanceof Keychain)) {
      return false;
    }
    
    Keychain other = (Keychain)obj;
    // List equality, so the same items in a different order make the keychains unequal.
    return Objects.equals( m_items, other.m_items );
  }
  
  @Override
  public int hashCode() {
    return Objects.hash( m_items );
  }
  
  @Override
  public String toString() {
    // Value attributes whose keys are in PASSWORD_ATTRIBUTES are masked in the output.
    return getString( (entry) -> PASSWORD_ATTRIBUTES.contains( entry.getKey() ) ? "********" : entry.getValue() );
  }
}
