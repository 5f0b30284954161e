<?xml version="1.0" encoding="UTF-8"?>
<!-- The server's SAML service provider metadata, rendered by the control apps of vizportal and the SAML service. -->
<md:EntityDescriptor xmlns:md="urn:oasis:names:tc:SAML:2.0:metadata" entityID="${config["wgserver.saml.id"]!"localhost"}">
  <md:SPSSODescriptor AuthnRequestsSigned="${(config["wgserver.saml.sign_authn_requests"]!true)?c}" protocolSupportEnumeration="urn:oasis:names:tc:SAML:2.0:protocol">
    <md:AssertionConsumerService Binding="urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST" Location="${config["wgserver.saml.returnurl"]!"http://localhost/"}" index="0"/>
  </md:SPSSODescriptor>
</md:EntityDescriptor>
