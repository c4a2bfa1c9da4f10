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
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix", "offline_keep", "presence_post", "blocklist" }
modules_disabled = { "s2s", "offline" }
-- mod_offline_keep (stubs/prosody) hands offline messages to the API stand-in, mod_presence_post
-- tells it each user's presence; servers.sh makes
-- the path below target/stubs/prosody/../../../stubs/prosody, i.e. stubs/prosody
plugin_paths = { "/tmp/dingding-prosody/../../../stubs/prosody" }
offline_keep_url = "http://127.0.0.1:8080/dingding/message/keep"
presence_post_url = "http://127.0.0.1:8080/dingding/status/presence"

VirtualHost "im.chatservice.example"

Component "conference.im.chatservice.example" "muc"
	muc_room_locking = false
