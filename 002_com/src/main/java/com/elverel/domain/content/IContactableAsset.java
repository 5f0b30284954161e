/*
 * Contract for assets that carry a contact, given by an id and a contact type.
 */
package com.elverel.domain.content;

public interface IContactableAsset {

  public Integer getContactId();

  public void setContactId(final Integer contactId);

  public ContactType getContactType();

  public void setContactType(final ContactType contactType);
}
