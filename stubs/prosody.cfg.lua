-- Stand-in for the app's IM server: Debian's Prosody on this machine (see stubs/servers.sh).
-- Accounts are made by the API stand-in (stubs/server): user id with the access token as password,
-- and the system senders 1001..1004.
run_as_root = true
pidfile = "/tmp/dingding-prosody/prosody.pid"
data_path = "/tmp/dingding-prosody/data"
log = { info = "/tmp/dingding-prosody/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
certificates = "/tmp/dingding-prosody"
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix", "blocklist" }
modules_disabled = { "s2s" }

VirtualHost "im.chatservice.example"

Component "conference.im.chatservice.example" "muc"
	muc_room_locking = false
