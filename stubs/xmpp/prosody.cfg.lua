-- Prosody for the app's chat. stubs/start renders this into stubs/run/prosody.cfg.lua,
-- replacing @RUN@ (scratch folder), @XMPP@ (this folder) and @SEED@ (the backend's seed file).
pidfile = "@RUN@/prosody.pid"
data_path = "@RUN@/prosody"
plugin_paths = { "@XMPP@" }
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "carbons"; "offline"; "posix" }
modules_disabled = { "s2s" }
authentication = "internal_hashed"
c2s_require_encryption = true
log = { info = "@RUN@/prosody.log"; error = "@RUN@/prosody.err" }
certificates = "@RUN@/certs"

VirtualHost "www.im-server.example"
  ssl = { certificate = "@RUN@/cert.pem"; key = "@RUN@/key.pem" }

Component "conference.www.im-server.example" "muc"
  modules_enabled = { "taxbaby_muc" }
  ssl = { certificate = "@RUN@/cert.pem"; key = "@RUN@/key.pem" }
  muc_room_locking = false
  muc_room_default_persistent = true
  muc_room_default_public = true
  muc_room_default_members_only = true
  muc_room_default_allow_member_invites = true
  taxbaby_seed = "@SEED@"
  taxbaby_muc_events = "@RUN@/muc-events.log"
  taxbaby_user_host = "www.im-server.example"
