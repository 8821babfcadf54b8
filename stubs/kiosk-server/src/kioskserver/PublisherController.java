/*
 * Part of the kiosk server stand-in (stubs/kiosk-server): stands in for the publisher tool's
 * publisherController.php that AveConnectionController calls, with plain form fields and plain
 * JSON replies {"result":{"status","message"},"data":{...}}:
 * pattern=getSalt -> data.salt; pattern=connect (login, password = md5(md5(password) + salt),
 * salt) -> data.user.token, 202 on a wrong password, 212 for an unknown login;
 * pattern=publisher with a token (201 without a valid one) and service addTester / removeTester
 * (devices = {"devices":[{"device":{"udid","id"}}]}) or purgeLibrary (uid): tester devices and
 * the library of a device, shared with the application API.
 */
package kioskserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

final class PublisherController {

	private final KioskData _data;
	private final SecureRandom _random = new SecureRandom();

	PublisherController(KioskData data) {
		_data = data;
	}

	String handle(Map<String, String> params) {
		String pattern = value(params, "pattern");
		JsonObject data = new JsonObject();
		synchronized (_data) {
			if (pattern.equals("getSalt")) {
				String salt = Long.toHexString(_random.nextLong());
				_data.publisherSalts.add(salt);
				data.addProperty("salt", salt);
			} else if (pattern.equals("connect")) {
				String login = value(params, "login");
				String salt = value(params, "salt");
				String password = _data.publishers.get(login);
				if (password == null)
					return reply(212, "User not found", null);
				if (!_data.publisherSalts.remove(salt)
						|| !IssueFiles.md5((IssueFiles.md5(bytes(password)) + salt).getBytes(StandardCharsets.UTF_8)).equals(value(params, "password")))
					return reply(202, "Bad login", null);
				String token = UUID.randomUUID().toString();
				_data.publisherTokens.add(token);
				JsonObject user = new JsonObject();
				user.addProperty("login", login);
				user.addProperty("token", token);
				data.add("user", user);
			} else if (pattern.equals("publisher")) {
				if (!_data.publisherTokens.contains(value(params, "token")))
					return reply(201, "No session", null);
				String service = value(params, "service");
				if (service.equals("addTester") || service.equals("removeTester")) {
					JsonObject devices;
					try {
						devices = new JsonParser().parse(value(params, "devices")).getAsJsonObject();
					} catch (Exception e) {
						return reply(105, "Malformed devices", null);
					}
					for (JsonElement d : devices.getAsJsonArray("devices")) {
						String udid = KioskData.string(d.getAsJsonObject().getAsJsonObject("device"), "udid");
						if (service.equals("addTester"))
							_data.testerDevices.add(udid);
						else
							_data.testerDevices.remove(udid);
					}
				} else if (service.equals("purgeLibrary")) {
					String owner = "device:" + value(params, "uid");
					_data.acquiredIssues.remove(owner);
					_data.subscriptions.remove(owner);
				} else {
					return reply(5, "Unknown service " + service, null);
				}
			} else {
				return reply(5, "Unknown pattern " + pattern, null);
			}
		}
		return reply(0, "OK", data);
	}

	private static String reply(int status, String message, JsonObject data) {
		JsonObject result = new JsonObject();
		result.addProperty("status", status);
		result.addProperty("message", message);
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		if (data != null)
			reply.add("data", data);
		return new Gson().toJson(reply);
	}

	private static String value(Map<String, String> params, String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
