/*
 * Part of the kiosk server stand-in (stubs/kiosk-server): the kiosk server's catalogue and state.
 * The catalogue (titles, their products and issues, categories, publisher accounts) is read from
 * data/kiosk.json; user accounts, sessions, acquisitions, subscriptions, tester devices and used
 * receipts are kept in memory while the server runs.
 */
package kioskserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class KioskData {

	/** An open session of a device, owned by the device or by the account it is linked to. */
	static final class Session {
		final String uid;
		String email;

		Session(String uid, String email) {
			this.uid = uid;
			this.email = email;
		}

		/** Key of the owner of the acquisitions made in this session. */
		String owner() {
			return email != null ? "account:" + email : "device:" + uid;
		}
	}

	final File dataDir;
	final String applicationId;
	final JsonArray titles;
	final JsonArray categories;
	final Map<String, JsonObject> issues = new LinkedHashMap<String, JsonObject>();
	final Map<String, String> issueTitle = new HashMap<String, String>();
	final Map<String, JsonObject> products = new LinkedHashMap<String, JsonObject>();
	final Map<String, String> productTitle = new HashMap<String, String>();
	final Map<String, String> publishers = new HashMap<String, String>();

	final Map<String, String> accounts = new HashMap<String, String>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, Set<String>> acquiredIssues = new HashMap<String, Set<String>>();
	final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
	final Map<String, String> receiptOwners = new HashMap<String, String>();
	/** The issue that each accepted issue receipt bought, by receipt key (a restore may carry no payload). */
	final Map<String, String> receiptIssues = new ConcurrentHashMap<String, String>();
	final Set<String> testerDevices = new HashSet<String>();
	final Set<String> publisherSalts = new HashSet<String>();
	final Set<String> publisherTokens = new HashSet<String>();

	KioskData(File dataDir) throws IOException {
		this.dataDir = dataDir;
		String text = new String(Files.readAllBytes(new File(dataDir, "kiosk.json").toPath()), StandardCharsets.UTF_8);
		JsonObject root = new JsonParser().parse(text).getAsJsonObject();
		applicationId = root.get("applicationId").getAsString();
		titles = root.getAsJsonArray("titles");
		categories = root.getAsJsonArray("categories");
		for (JsonElement t : titles) {
			JsonObject title = t.getAsJsonObject();
			String titleId = title.get("id").getAsString();
			for (JsonElement i : title.getAsJsonArray("issues")) {
				issues.put(i.getAsJsonObject().get("id").getAsString(), i.getAsJsonObject());
				issueTitle.put(i.getAsJsonObject().get("id").getAsString(), titleId);
			}
			for (JsonElement p : title.getAsJsonArray("products")) {
				addProduct(p.getAsJsonObject(), titleId);
			}
		}
		for (JsonElement p : root.getAsJsonArray("publishers")) {
			publishers.put(p.getAsJsonObject().get("login").getAsString(), p.getAsJsonObject().get("password").getAsString());
		}
	}

	private void addProduct(JsonObject product, String titleId) {
		products.put(product.get("id").getAsString(), product);
		productTitle.put(product.get("id").getAsString(), titleId);
		if (product.has("subscriptions")) {
			for (JsonElement s : product.getAsJsonArray("subscriptions")) {
				addProduct(s.getAsJsonObject().getAsJsonObject("product"), titleId);
			}
		}
	}

	synchronized String openSession(String uid, String email) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, new Session(uid, email));
		return token;
	}

	synchronized Session session(String token) {
		return token == null ? null : sessions.get(token);
	}

	/** Ends every open session, as when they expire: the next request of each gets status 201. */
	synchronized void expireSessions() {
		sessions.clear();
	}

	/** The issue product of an issue: the product of its title whose typeOfIssue is its typeId. */
	JsonObject issueProduct(String issueId) {
		JsonObject issue = issues.get(issueId);
		for (Map.Entry<String, JsonObject> p : products.entrySet()) {
			JsonObject product = p.getValue();
			if (issueTitle.get(issueId).equals(productTitle.get(p.getKey()))
					&& "ISSUE_PRODUCT".equals(string(product, "kind"))
					&& string(issue, "typeId").equals(string(product, "typeOfIssue")))
				return product;
		}
		return null;
	}

	/** An issue is free when no product sells it or its product has no store SKU. */
	boolean isFree(String issueId) {
		JsonObject product = issueProduct(issueId);
		return product == null || string(product, "object").isEmpty();
	}

	synchronized boolean isAcquired(Session session, String issueId) {
		Set<String> owned = acquiredIssues.get(session.owner());
		Set<String> subscribed = subscriptions.get(session.owner());
		if (owned != null && owned.contains(issueId))
			return true;
		if (subscribed != null) {
			for (String productId : subscribed) {
				if (productTitle.get(productId).equals(issueTitle.get(issueId)))
					return true;
			}
		}
		return false;
	}

	synchronized void acquire(Session session, String issueId) {
		set(acquiredIssues, session.owner()).add(issueId);
	}

	synchronized void subscribe(Session session, String productId) {
		set(subscriptions, session.owner()).add(productId);
	}

	/** Moves what the device acquired on its own to the account it is linked to. */
	synchronized void link(Session session, String email) {
		String deviceOwner = session.owner();
		session.email = email;
		move(acquiredIssues, deviceOwner, session.owner());
		move(subscriptions, deviceOwner, session.owner());
	}

	private static void move(Map<String, Set<String>> owned, String from, String to) {
		Set<String> moved = owned.remove(from);
		if (moved != null)
			set(owned, to).addAll(moved);
	}

	/**
	 * Binds a receipt to an owner. A receipt already bound to another owner is refused.
	 * 
	 * @return true if the receipt is (now) the owner's
	 */
	synchronized boolean useReceipt(String receiptKey, Session session) {
		String owner = receiptOwners.get(receiptKey);
		if (owner == null) {
			receiptOwners.put(receiptKey, session.owner());
			return true;
		}
		return owner.equals(session.owner());
	}

	private static Set<String> set(Map<String, Set<String>> map, String key) {
		Set<String> set = map.get(key);
		if (set == null) {
			set = new HashSet<String>();
			map.put(key, set);
		}
		return set;
	}

	static String string(JsonObject object, String name) {
		JsonElement e = object == null ? null : object.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
