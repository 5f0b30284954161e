/*
 * Holds the nine broadcast properties of a BroadcastEntityValue as final fields and exposes them
 * through the abstract getters. Instances are made only by the nested Builder, whose build()
 * checks that all nine properties are set and names each missing one. toBuilder copies an existing
 * instance into a fresh Builder so a caller can change some properties and build a new value while
 * the original stays as it is. equals accepts any BroadcastEntityValue and compares through its
 * getters, and hashCode mixes the same nine fields, so equal values hash alike.
 */
package com.elverel.domain.broadcast.entity;

import java.util.UUID;

final class AutoValue_BroadcastEntityValue extends BroadcastEntityValue {

  /**
   * Stored as a primitive, so 0 is an ordinary value here; the Builder tracks it as a boxed
   * Integer so that "never set" can be told apart from 0.
   */
  private final int id;
  private final UUID siteLuid;
  private final UUID viewLuid;
  private final UUID workbookLuid;
  private final UUID broadcastWorkbookLuid;
  private final String workbookRepoUrl;
  private final String broadcastViewName;
  private final String broadcastWorkbookName;
  private final String publicFacingUrl;

  /**
   * Reached only from Builder.build(), which has already rejected any null argument, so the
   * constructor itself does no checking.
   */
  private AutoValue_BroadcastEntityValue(
      int id,
      UUID siteLuid,
      UUID viewLuid,
      UUID workbookLuid,
      UUID broadcastWorkbookLuid,
      String workbookRepoUrl,
      String broadcastViewName,
      String broadcastWorkbookName,
      String publicFacingUrl) {
    this.id = id;
    this.siteLuid = siteLuid;
    this.viewLuid = viewLuid;
    this.workbookLuid = workbookLuid;
    this.broadcastWorkbookLuid = broadcastWorkbookLuid;
    this.workbookRepoUrl = workbookRepoUrl;
    this.broadcastViewName = broadcastViewName;
    this.broadcastWorkbookName = broadcastWorkbookName;
    this.publicFacingUrl = publicFacingUrl;
  }

  @Override
  public int getId() {
    return id;
  }

  @Override
  public UUID getSiteLuid() {
    return siteLuid;
  }

  @Override
  public UUID getViewLuid() {
    return viewLuid;
  }

  @Override
  public UUID getWorkbookLuid() {
    return workbookLuid;
  }

  @Override
  public UUID getBroadcastWorkbookLuid() {
    return broadcastWorkbookLuid;
  }

  @Override
  public String getWorkbookRepoUrl() {
    return workbookRepoUrl;
  }

  @Override
  public String getBroadcastViewName() {
    return broadcastViewName;
  }

  @Override
  public String getBroadcastWorkbookName() {
    return broadcastWorkbookName;
  }

  @Override
  public String getPublicFacingUrl() {
    return publicFacingUrl;
  }

  @Override
  public String toString() {
    // Lists every field in declaration order under the abstract type's name.
    return "BroadcastEntityValue{"
        + "id=" + id + ", "
        + "siteLuid=" + siteLuid + ", "
        + "viewLuid=" + viewLuid + ", "
        + "workbookLuid=" + workbookLuid + ", "
        + "broadcastWorkbookLuid=" + broadcastWorkbookLuid + ", "
        + "workbookRepoUrl=" + workbookRepoUrl + ", "
        + "broadcastViewName=" + broadcastViewName + ", "
        + "broadcastWorkbookName=" + broadcastWorkbookName + ", "
        + "publicFacingUrl=" + publicFacingUrl
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The check is against the abstract type, so another BroadcastEntityValue implementation whose
    // getters return equal values counts as equal. The field equals calls are not null-safe and
    // depend on build() having refused nulls.
    if (o instanceof BroadcastEntityValue) {
      BroadcastEntityValue that = (BroadcastEntityValue) o;
      // Primitive id is compared with ==, and every other field with equals.
      return this.id == that.getId()
          && this.siteLuid.equals(that.getSiteLuid())
          && this.viewLuid.equals(that.getViewLuid())
          && this.workbookLuid.equals(that.getWorkbookLuid())
          && this.broadcastWorkbookLuid.equals(that.getBroadcastWorkbookLuid())
          && this.workbookRepoUrl.equals(that.getWorkbookRepoUrl())
          && this.broadcastViewName.equals(that.getBroadcastViewName())
          && this.broadcastWorkbookName.equals(that.getBroadcastWorkbookName())
          && this.publicFacingUrl.equals(that.getPublicFacingUrl());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in the field's hash, and int
    // overflow simply wraps. Example: with id 5 the first two steps give 1 * 1000003 = 1000003,
    // and 1000003 ^ 5 = 1000006.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id;
    h$ *= 1000003;
    h$ ^= siteLuid.hashCode();
    h$ *= 1000003;
    h$ ^= viewLuid.hashCode();
    h$ *= 1000003;
    h$ ^= workbookLuid.hashCode();
    h$ *= 1000003;
    h$ ^= broadcastWorkbookLuid.hashCode();
    h$ *= 1000003;
    h$ ^= workbookRepoUrl.hashCode();
    h$ *= 1000003;
    h$ ^= broadcastViewName.hashCode();
    h$ *= 1000003;
    h$ ^= broadcastWorkbookName.hashCode();
    h$ *= 1000003;
    h$ ^= publicFacingUrl.hashCode();
    return h$;
  }

  @Override
  public BroadcastEntityValue.Builder toBuilder() {
    // Hands this instance to the copying Builder constructor, so every property starts filled in
    // and build() succeeds unless a setter is given null.
    return new AutoValue_BroadcastEntityValue.Builder(this);
  }

  /**
   * Every field starts as null, meaning "not set", and build() uses that null to spot missing
   * properties.
   */
  static final class Builder extends BroadcastEntityValue.Builder {
    /**
     * Boxed so an unset id stays null and build() can report it.
     */
    private Integer id;
    private UUID siteLuid;
    private UUID viewLuid;
    private UUID workbookLuid;
    private UUID broadcastWorkbookLuid;
    private String workbookRepoUrl;
    private String broadcastViewName;
    private String broadcastWorkbookName;
    private String publicFacingUrl;
    /**
     * Starts with nothing set; BroadcastEntityValue.newBuilder presets id to 0 on top of this.
     */
    Builder() {
    }
    /**
     * Reads each property through the source's getters, so the new builder starts with the same
     * nine values as the source.
     */
    private Builder(BroadcastEntityValue source) {
      this.id = source.getId();
      this.siteLuid = source.getSiteLuid();
      this.viewLuid = source.getViewLuid();
      this.workbookLuid = source.getWorkbookLuid();
      this.broadcastWorkbookLuid = source.getBroadcastWorkbookLuid();
      this.workbookRepoUrl = source.getWorkbookRepoUrl();
      this.broadcastViewName = source.getBroadcastViewName();
      this.broadcastWorkbookName = source.getBroadcastWorkbookName();
      this.publicFacingUrl = source.getPublicFacingUrl();
    }
    @Override
    public BroadcastEntityValue.Builder setId(int id) {
      // An int cannot be null, so no check is needed, and the value is autoboxed into the Integer
      // field.
      this.id = id;
      return this;
    }
    @Override
    public BroadcastEntityValue.Builder setSiteLuid(UUID siteLuid) {
      // Each object setter rejects null at once with the property's name. The failure then shows
      // up at the faulty call rather than later in build(), and a set field can never go back to
      // null.
      if (siteLuid == null) {
        throw new NullPointerException("Null siteLuid");
      }
      this.siteLuid = siteLuid;
      return this;
    }
    @Override
    public BroadcastEntityValue.Builder setViewLuid(UUID viewLuid) {
      if (viewLuid == null) {
        throw new NullPointerException("Null viewLuid");
      }
      this.viewLuid = viewLuid;
      return this;
    }
    @Override
    public BroadcastEntityValue.Builder setWorkbookLuid(UUID workbookLuid) {
      if (workbookLuid == null) {
        throw new NullPointerException("Null workbookLuid");
      }
      this.workbookLuid = workbookLuid;
      return this;
    }
    @Override
    public BroadcastEntityValue.Builder setBroadcastWorkbookLuid(UUID broadcastWorkbookLuid) {
      if (broadcastWorkbookLuid == null) {
        throw new NullPointerException("Null broadcastWorkbookLuid");
      }
      this.broadcastWorkbookLuid = broadcastWorkbookLuid;
      return this;
    }
    @Override
    public BroadcastEntityValue.Builder setWorkbookRepoUrl(String workbookRepoUrl) {
      if (workbookRepoUrl == null) {
        throw new NullPointerException("Null workbookRepoUrl");
      }
      this.workbookRepoUrl = workbookRepoUrl;
      return this;
    }
    @Override
    public BroadcastEntityValue.Builder setBroadcastViewName(String broadcastViewName) {
      if (broadcastViewName == null) {
        throw new NullPointerException("Null broadcastViewName");
      }
      this.broadcastViewName = broadcastViewName;
      return this;
    }
    @Override
    public BroadcastEntityValue.Builder setBroadcastWorkbookName(String broadcastWorkbookName) {
      if (broadcastWorkbookName == null) {
        throw new NullPointerException("Null broadcastWorkbookName");
      }
      this.broadcastWorkbookName = broadcastWorkbookName;
      return this;
    }
    @Override
    public BroadcastEntityValue.Builder setPublicFacingUrl(String publicFacingUrl) {
      if (publicFacingUrl == null) {
        throw new NullPointerException("Null publicFacingUrl");
      }
      this.publicFacingUrl = publicFacingUrl;
      return this;
    }
    @Override
    public BroadcastEntityValue build() {
      // Fails if any of the nine properties is still unset. This can happen only when its setter
      // was never called, because the setters refuse null.
      if (this.id == null
          || this.siteLuid == null
          || this.viewLuid == null
          || this.workbookLuid == null
          || this.broadcastWorkbookLuid == null
          || this.workbookRepoUrl == null
          || this.broadcastViewName == null
          || this.broadcastWorkbookName == null
          || this.publicFacingUrl == null) {
        // Appends each missing name in declaration order with a leading space. For example, a
        // builder with only id and siteLuid set throws "Missing required properties: viewLuid
        // workbookLuid broadcastWorkbookLuid workbookRepoUrl broadcastViewName
        // broadcastWorkbookName publicFacingUrl".
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.siteLuid == null) {
          missing.append(" siteLuid");
        }
        if (this.viewLuid == null) {
          missing.append(" viewLuid");
        }
        if (this.workbookLuid == null) {
          missing.append(" workbookLuid");
        }
        if (this.broadcastWorkbookLuid == null) {
          missing.append(" broadcastWorkbookLuid");
        }
        if (this.workbookRepoUrl == null) {
          missing.append(" workbookRepoUrl");
        }
        if (this.broadcastViewName == null) {
          missing.append(" broadcastViewName");
        }
        if (this.broadcastWorkbookName == null) {
          missing.append(" broadcastWorkbookName");
        }
        if (this.publicFacingUrl == null) {
          missing.append(" publicFacingUrl");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Every field is non-null at this point, so unboxing id cannot throw.
      return new AutoValue_BroadcastEntityValue(
          this.id,
          this.siteLuid,
          this.viewLuid,
          this.workbookLuid,
          this.broadcastWorkbookLuid,
          this.workbookRepoUrl,
          this.broadcastViewName,
          this.broadcastWorkbookName,
          this.publicFacingUrl);
    }
  }

}
