# Settings of the SAML service, rendered by its control app.
server:
  address: 127.0.0.1
  port: ${(config["worker0.samlservice.port"]!0)?c}
