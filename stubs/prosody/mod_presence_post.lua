-- Stand-in for the IM server telling the API server who is online: a user's available presence
-- (with its show: "chat" when free to chat, "available" when none) and the end of the user's last
-- session ("offline") are posted as {user, show} to the API stand-in (presence_post_url), whose
-- status matching reads them for the receive conditions 空闲 and 在线.
local http = require "net.http";
local json = require "util.json";
local url = module:get_option_string("presence_post_url");

-- one post at a time, in order: a client's initial presence and its show right after it
local queue, busy = {}, false;

local function next_post()
	local body = table.remove(queue, 1);
	busy = body ~= nil;
	if body then http.request(url, { method = "POST", body = body }, next_post); end
end

local function post(user, show)
	table.insert(queue, json.encode({ user = user, show = show }));
	if not busy then next_post(); end
end

module:hook("pre-presence/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type == "c2s" and event.to_self and not stanza.attr.type then
		post(origin.username, stanza:get_child_text("show") or "available");
	end
end, 10);

module:hook("resource-unbind", function(event)
	local session = event.session;
	if not prosody.bare_sessions[session.username .. "@" .. session.host] then
		post(session.username, "offline");
	end
end);
