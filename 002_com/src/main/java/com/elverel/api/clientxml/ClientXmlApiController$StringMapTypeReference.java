package com.elverel.api.clientxml;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;

/**
 * Specializes a TypeReference to help Jackson parse the returned object properly.
 */
class ClientXmlApiController$StringMapTypeReference extends TypeReference<HashMap<String, String>> {
  /**
   * Held but never read in this class; the map type comes only from the generic superclass.
   */
  private final ClientXmlApiController controller;

  ClientXmlApiController$StringMapTypeReference(
      final ClientXmlApiController controller) {

    this.controller = controller;
  }
}
