# OpenSearch security's users, rendered by the index and search server's control app: the search client.
_meta:
  type: "internalusers"
  config_version: 2
${config["indexandsearchserver.client.username"]!"searchclient"}:
  hash: "${config["indexandsearchserver.client.passwordHashed"]}"
  reserved: true
