-- Stand-in for the IM server's offline message store: instead of Prosody's mod_offline (off in
-- stubs/prosody.cfg.lua), a chat or normal message with a body for a user who is not online is
-- posted to the API stand-in (offline_keep_url), which gives it to the app at its next login
-- (/message/get_offline). A message is thus given once.
local http = require "net.http";
local json = require "util.json";
local jid_node = require "util.jid".node;
local url = module:get_option_string("offline_keep_url");

module:hook("message/offline/handle", function(event)
	local stanza = event.stanza;
	local body = stanza:get_child_text("body");
	if not body then return; end
	http.request(url, { method = "POST", body = json.encode({ type = stanza.attr.type or "normal",
		from = jid_node(stanza.attr.from), to = jid_node(stanza.attr.to), body = body }) }, function() end);
	return true;
end);
