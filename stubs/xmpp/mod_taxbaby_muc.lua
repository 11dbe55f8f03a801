-- Room-config fields (and allowinvites, which Prosody 0.12 only shows in disco) the app's XMPPConnectionManager.createGroup answers (the XMPP server the app
-- was written for offered them; Prosody does not), the members of rooms seeded in the backend's
-- data file, and one JSON line per affiliation change so the backend stub learns rooms made in chat.
local json = require "util.json";
local jid_split = require "util.jid".split;

local seed_file = module:get_option_string("taxbaby_seed");
local events_file = module:get_option_string("taxbaby_muc_events");
local user_host = module:get_option_string("taxbaby_user_host");

local fields = {
	{ name = "muc#roomconfig_allowinvites", type = "boolean", label = "Allow members to invite others" };
	{ name = "muc#roomconfig_passwordprotectedroom", type = "boolean", label = "Password protected" };
	{ name = "muc#roomconfig_enablelogging", type = "boolean", label = "Log room conversations" };
	{ name = "x-muc#roomconfig_reservednick", type = "boolean", label = "Only login with registered nickname" };
	{ name = "x-muc#roomconfig_canchangenick", type = "boolean", label = "Allow occupants to change nicknames" };
	{ name = "x-muc#roomconfig_registration", type = "boolean", label = "Allow users to register with the room" };
};

module:hook("muc-config-form", function(event)
	local room = event.room;
	local owners = {};
	for jid in room:each_affiliation("owner") do table.insert(owners, jid); end
	table.insert(event.form, { name = "muc#roomconfig_roomowners", type = "jid-multi", label = "Room owners", value = owners });
	for _, f in ipairs(fields) do
		local value = room._data["taxbaby:" .. f.name];
		if f.name == "muc#roomconfig_passwordprotectedroom" then value = room:get_password() ~= nil; end
		if f.name == "muc#roomconfig_allowinvites" then value = room._data.allow_member_invites; end
		table.insert(event.form, { name = f.name, type = f.type, label = f.label, value = value or false });
	end
end, -100);

module:hook("muc-config-submitted/muc#roomconfig_roomowners", function(event)
	for _, jid in ipairs(event.value or {}) do
		if event.room:get_affiliation(jid) ~= "owner" then
			event.room:set_affiliation(true, jid, "owner");
		end
	end
end);

for _, f in ipairs(fields) do
	if f.name ~= "muc#roomconfig_passwordprotectedroom" then
		module:hook("muc-config-submitted/" .. f.name, function(event)
			if f.name == "muc#roomconfig_allowinvites" then
				event.room._data.allow_member_invites = event.value or nil;
			else
				event.room._data["taxbaby:" .. f.name] = event.value;
			end
		end);
	end
end

local function record(t)
	local file = events_file and io.open(events_file, "a");
	if file then file:write(json.encode(t), "\n"); file:close(); end
end

module:hook("muc-set-affiliation", function(event)
	record({ room = (jid_split(event.room.jid)); jid = event.jid; affiliation = event.affiliation });
end);

-- A room listed in the seed file gets its members (first one owner) when it is first created.
module:hook("muc-room-pre-create", function(event)
	local node = jid_split(event.room.jid);
	local file = seed_file and io.open(seed_file);
	if not file then return; end
	local seed = json.decode(file:read("*a")) or {};
	file:close();
	for _, r in ipairs(seed.rooms or {}) do
		if r.roomId == node then
			event.room:set_name(r.roomName);
			for i, member in ipairs(r.members) do
				event.room:set_affiliation(true, member .. "@" .. user_host, i == 1 and "owner" or "member");
			end
		end
	end
end, 10);
