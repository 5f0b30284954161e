/*
 * Mutable holder for how a user's OAuth credential is supplied. It keeps four independent flags, a
 * keychain entry id and username, and the keychain entry itself. The setters for the flags, id and
 * username change only their own field. setCommonCredential is the one setter that keeps the
 * entry, its id and its username in step.
 */
package com.elverel.domain.content;

import com.elverel.domain.user.auth.ICommonUserOAuthCredential;

public class CommonUserOAuthCredential implements ICommonUserOAuthCredential{
  
  private boolean m_hasEmbedded;
  private boolean m_hasNone;
  private boolean m_hasManagedKeychain;
  private boolean m_hasOAuthCredential;
  private String m_keychainEntryUsername;
  /**
   * Boxed so that it can be null: only setCommonCredential(null) puts it back to null, since
   * setKeychainEntryId takes a primitive int.
   */
  private Integer m_keychainEntryId;
  /**
   * The keychain entry given through setCommonCredential, if any.
   */
  private IKeychainEntry m_commonCredential;
  
  public CommonUserOAuthCredential(){
  }

  public boolean hasEmbedded() {
    return m_hasEmbedded;
  }

  public void setHasEmbedded(boolean hasEmbedded) {
    this.m_hasEmbedded = hasEmbedded;
  }

  public boolean hasNone() {
    return m_hasNone;
  }

  public void setHasNone(boolean hasNone) {
    this.m_hasNone = hasNone;
  }

  public boolean hasManagedKeychain() {
    return m_hasManagedKeychain;
  }

  public void setHasManagedKeychain(boolean hasManagedKeychain) {
    this.m_hasManagedKeychain = hasManagedKeychain;
  }

  public boolean hasOAuthCredential() {
    return m_hasOAuthCredential;
  }

  public void setHasOAuthCredential(boolean hasOAuthCredential) {
    this.m_hasOAuthCredential = hasOAuthCredential;
  }

  /**
   * Writes only the id. A stored common credential is left as it is, so afterwards the id can
   * differ from getCommonCredential().getId().
   */
  public void setKeychainEntryId(int keychainEntryId) { this.m_keychainEntryId = new Integer(keychainEntryId); }

  public Integer getKeychainEntryId() { return m_keychainEntryId; }

  public void setKeychainEntryUsername(String keychainEntryUsername) { this.m_keychainEntryUsername = keychainEntryUsername; }

  public String getKeychainEntryUsername() { return m_keychainEntryUsername; }

  /**
   * Keeps the keychain entry and takes its id and username as the keychain entry id and username;
   * null clears both.
   */
  @Override
  public void setCommonCredential(IKeychainEntry commonCredential) {
    m_commonCredential = commonCredential;
    m_keychainEntryId = commonCredential == null ? null : commonCredential.getId();
    m_keychainEntryUsername = commonCredential == null ? null : commonCredential.getUsername();
  }

  @Override
  public IKeychainEntry getCommonCredential() {
    return m_commonCredential;
  }
}
