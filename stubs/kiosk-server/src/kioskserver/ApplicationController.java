/*
 * Part of the kiosk server stand-in (stubs/kiosk-server): stands in for the kiosk server's
 * applicationController.php, the API of ConnectionHelper. Each request carries the form fields
 * appCertificate, deviceId, locale, version and data, the sealed request (see Envelope); each
 * reply is {"result":{"status","message"},"data":{"crypt","seal":{"crypted","envKey"}}}, the data
 * sealed for the application and present only on success. Statuses are those of
 * ConnectionError: 0 ok, 5 bad parameter, 6 bad application, 102 action failed, 103 missing
 * fields, 105 malformed data, 201 no (expired or unknown) session, 202 bad login, 205 login
 * already used, 212 user not found, 305 issue not found, 306 no product, 309 issue not acquired,
 * 403 receipt already used. A Google receipt of a purchase must carry the SHA1withRSA signature of
 * the market billing stand-in (data/keys/market-public.pem).
 */
package kioskserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Set;

final class ApplicationController {

	/** A refused request: its status and message. */
	private static final class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final KioskData _data;
	private final Envelope _envelope;
	private final PublicKey _marketKey;
	private final Gson _gson = new Gson();

	ApplicationController(KioskData data, Envelope envelope) throws IOException, GeneralSecurityException {
		_data = data;
		_envelope = envelope;
		_marketKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Envelope.pem(new File(new File(data.dataDir, "keys"), "market-public.pem"))));
	}

	/** Answers one request; the opened request is recorded in the hit. */
	String handle(Map<String, String> params, KioskServer.Hit hit) {
		try {
			if (!_data.applicationId.equals(params.get("appCertificate")))
				throw new Refused(6, "Unknown application " + params.get("appCertificate"));
			JsonObject request = open(required(params.get("data"), "data"));
			hit.request = request;
			JsonObject reply = dispatch(request);
			return reply(0, "OK", reply);
		} catch (Refused e) {
			return reply(e.status, e.getMessage(), null);
		}
	}

	private JsonObject open(String data) throws Refused {
		try {
			JsonObject fields = new JsonParser().parse(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
			Envelope.Sealed sealed = new Envelope.Sealed(bytes(fields, "crypt"), bytes(fields, "crypted"), bytes(fields, "envKey"));
			return new JsonParser().parse(_envelope.open(sealed)).getAsJsonObject();
		} catch (Exception e) {
			throw new Refused(105, "Malformed data: " + e.getMessage());
		}
	}

	private String reply(int status, String message, JsonObject data) {
		JsonObject result = new JsonObject();
		result.addProperty("status", status);
		result.addProperty("message", message);
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		if (status == 0 && data != null) {
			try {
				Envelope.Sealed sealed = _envelope.seal(_gson.toJson(data));
				JsonObject seal = new JsonObject();
				seal.addProperty("crypted", Base64.getEncoder().encodeToString(sealed.crypted));
				seal.addProperty("envKey", Base64.getEncoder().encodeToString(sealed.envKey));
				JsonObject sealedData = new JsonObject();
				sealedData.addProperty("crypt", Base64.getEncoder().encodeToString(sealed.crypt));
				sealedData.add("seal", seal);
				reply.add("data", sealedData);
			} catch (Exception e) {
				return reply(7, "Can't seal the reply: " + e, null);
			}
		}
		return _gson.toJson(reply);
	}

	private JsonObject dispatch(JsonObject request) throws Refused {
		String pattern = KioskData.string(request, "pattern");
		if (pattern.equals("hello"))
			return hello(request);
		KioskData.Session session = _data.session(KioskData.string(request, "token"));
		if (session == null)
			throw new Refused(201, "No session, or the session expired");

		String call = pattern + "/" + KioskData.string(request, "service");
		if (call.equals("account/create"))
			return createAccount(request);
		if (call.equals("account/lookup"))
			return lookup(request);
		if (call.equals("account/link"))
			return link(session, request);
		if (call.equals("account/unlink"))
			return unlink(session, request);
		if (call.equals("category/getAll"))
			return categories();
		if (call.equals("category/getContent"))
			return categoryContent(session, request);
		if (call.equals("title/getAll"))
			return titles(session);
		if (call.equals("issue/getAll"))
			return titleIssues(session, request);
		if (call.equals("title/getAllCurrentSubscriptions"))
			return currentSubscriptions(session, request);
		if (call.equals("title/subscribe"))
			return subscribe(session, request);
		if (call.equals("issue/add"))
			return addIssue(session, request);
		if (call.equals("issue/getSource"))
			return source(session, request);
		if (call.equals("purchase/restore"))
			return restore(session, request);
		if (call.equals("addStats/data"))
			return null; // recorded with the hit
		throw new Refused(5, "Unknown request " + call);
	}

	// ---- session and accounts

	private JsonObject hello(JsonObject request) throws Refused {
		String uid = required(KioskData.string(request, "uid"), "uid");
		String email = KioskData.string(request, "email");
		if (!email.isEmpty())
			checkAccount(email, KioskData.string(request, "password"));
		JsonObject data = new JsonObject();
		data.addProperty("applicationBundleId", _data.applicationId);
		synchronized (_data) {
			data.addProperty("tester", _data.testerDevices.contains(uid));
		}
		data.addProperty("token", _data.openSession(uid, email.isEmpty() ? null : email));
		return data;
	}

	private JsonObject createAccount(JsonObject request) throws Refused {
		String email = required(KioskData.string(request, "email"), "email");
		String password = required(KioskData.string(request, "password"), "password");
		synchronized (_data) {
			if (_data.accounts.containsKey(email))
				throw new Refused(205, "Login already used");
			_data.accounts.put(email, password);
		}
		return null;
	}

	private JsonObject lookup(JsonObject request) throws Refused {
		String email = required(KioskData.string(request, "email"), "email");
		synchronized (_data) {
			if (!_data.accounts.containsKey(email))
				throw new Refused(212, "User not found");
		}
		return null;
	}

	private JsonObject link(KioskData.Session session, JsonObject request) throws Refused {
		String email = required(KioskData.string(request, "email"), "email");
		checkAccount(email, KioskData.string(request, "password"));
		_data.link(session, email);
		return null;
	}

	private JsonObject unlink(KioskData.Session session, JsonObject request) throws Refused {
		String email = required(KioskData.string(request, "email"), "email");
		checkAccount(email, KioskData.string(request, "password"));
		synchronized (_data) {
			if (!email.equals(session.email))
				throw new Refused(212, "The device is not linked to " + email);
			session.email = null;
		}
		return null;
	}

	private void checkAccount(String email, String password) throws Refused {
		synchronized (_data) {
			String expected = _data.accounts.get(email);
			if (expected == null)
				throw new Refused(212, "User not found");
			if (!expected.equals(password))
				throw new Refused(202, "Bad login");
		}
	}

	// ---- catalogue

	private JsonObject categories() {
		JsonArray list = new JsonArray();
		for (JsonElement c : _data.categories)
			list.add(wrap("category", category(c.getAsJsonObject())));
		JsonObject data = new JsonObject();
		data.add("categories", list);
		return data;
	}

	private JsonObject category(JsonObject category) {
		JsonObject info = new JsonObject();
		info.addProperty("id", KioskData.string(category, "id"));
		info.addProperty("name", KioskData.string(category, "name"));
		info.addProperty("description", KioskData.string(category, "description"));
		info.addProperty("issueCount", category.getAsJsonArray("issues").size());
		return info;
	}

	private JsonObject categoryContent(KioskData.Session session, JsonObject request) throws Refused {
		String categoryId = required(KioskData.string(request, "categoryId"), "categoryId");
		JsonObject category = null;
		for (JsonElement c : _data.categories)
			if (KioskData.string(c.getAsJsonObject(), "id").equals(categoryId))
				category = c.getAsJsonObject();
		if (category == null)
			throw new Refused(5, "Unknown category " + categoryId);
		String filter = KioskData.string(request, "filter");
		int offset = request.has("offset") ? request.get("offset").getAsInt() : 0;
		int limit = request.has("limit") ? request.get("limit").getAsInt() : Integer.MAX_VALUE;
		JsonArray issues = new JsonArray();
		int index = 0;
		for (JsonElement id : category.getAsJsonArray("issues")) {
			JsonObject issue = _data.issues.get(id.getAsString());
			if (issue != null && matches(issue, filter, 0) && index++ >= offset && issues.size() < limit)
				issues.add(wrap("issue", issue(session, issue)));
		}
		JsonObject content = new JsonObject();
		if (request.has("getCategories") && request.get("getCategories").getAsBoolean())
			content.add("categories", categories().get("categories"));
		content.add("issues", issues);
		JsonObject data = new JsonObject();
		data.add("content", content);
		return data;
	}

	private JsonObject titles(KioskData.Session session) {
		JsonArray list = new JsonArray();
		for (JsonElement t : _data.titles) {
			JsonObject title = t.getAsJsonObject();
			JsonObject info = new JsonObject();
			for (String field : new String[] { "id", "name", "description", "type", "periodicity", "creationDate" })
				info.addProperty(field, KioskData.string(title, field));
			JsonArray products = new JsonArray();
			for (JsonElement p : title.getAsJsonArray("products"))
				products.add(wrap("product", p));
			info.add("products", products);
			JsonArray issues = new JsonArray();
			for (JsonElement i : title.getAsJsonArray("issues"))
				issues.add(wrap("issue", issue(session, i.getAsJsonObject())));
			info.add("issues", issues);
			list.add(wrap("title", info));
		}
		JsonObject data = new JsonObject();
		data.add("titles", list);
		return data;
	}

	private JsonObject titleIssues(KioskData.Session session, JsonObject request) throws Refused {
		String titleId = required(KioskData.string(request, "titleId"), "titleId");
		long since = request.has("timestamp") ? request.get("timestamp").getAsLong() : 0;
		String filter = KioskData.string(request, "filter");
		JsonArray issues = new JsonArray();
		for (Map.Entry<String, JsonObject> issue : _data.issues.entrySet()) {
			if (titleId.equals(_data.issueTitle.get(issue.getKey())) && matches(issue.getValue(), filter, since))
				issues.add(wrap("issue", issue(session, issue.getValue())));
		}
		JsonObject data = new JsonObject();
		data.add("issues", issues);
		return data;
	}

	/**
	 * @param filter four digits for ReadyForSale, ComingSoon, RemoveFromSale, SoldOut
	 * @param since published at or after, in epoch seconds
	 */
	private static boolean matches(JsonObject issue, String filter, long since) {
		int position = java.util.Arrays.asList("ReadyForSale", "ComingSoon", "RemoveFromSale", "SoldOut")
				.indexOf(KioskData.string(issue, "availability"));
		boolean shown = filter.length() != 4 || (position >= 0 && filter.charAt(position) == '1');
		return shown && Long.parseLong(KioskData.string(issue, "publicationDate")) >= since;
	}

	/** An issue as the application sees it: without the server's fields, with its acquired state. */
	private JsonObject issue(KioskData.Session session, JsonObject issue) {
		JsonObject info = new JsonObject();
		for (Map.Entry<String, JsonElement> field : issue.entrySet()) {
			if (!field.getKey().equals("folder"))
				info.add(field.getKey(), field.getValue());
		}
		info.addProperty("test", false);
		info.addProperty("acquired", _data.isAcquired(session, KioskData.string(issue, "id")));
		return info;
	}

	// ---- purchases

	private JsonObject currentSubscriptions(KioskData.Session session, JsonObject request) throws Refused {
		String titleId = required(KioskData.string(request, "titleId"), "titleId");
		JsonArray products = new JsonArray();
		synchronized (_data) {
			Set<String> subscribed = _data.subscriptions.get(session.owner());
			if (subscribed != null) {
				for (String productId : subscribed) {
					if (titleId.equals(_data.productTitle.get(productId)))
						products.add(wrap("product", _data.products.get(productId)));
				}
			}
		}
		JsonObject data = new JsonObject();
		data.add("products", products);
		return data;
	}

	private JsonObject subscribe(KioskData.Session session, JsonObject request) throws Refused {
		String titleId = required(KioskData.string(request, "titleId"), "titleId");
		String productId = required(KioskData.string(request, "productId"), "productId");
		JsonObject product = _data.products.get(productId);
		if (product == null || !titleId.equals(_data.productTitle.get(productId))
				|| "ISSUE_PRODUCT".equals(KioskData.string(product, "kind")))
			throw new Refused(306, "No subscription " + productId + " for the title " + titleId);
		String sku = KioskData.string(product, "object");
		if (!sku.isEmpty())
			checkReceipt(session, KioskData.string(request, "receipt"), sku);
		_data.subscribe(session, productId);
		return null;
	}

	private JsonObject addIssue(KioskData.Session session, JsonObject request) throws Refused {
		String issueId = required(KioskData.string(request, "issueId"), "issueId");
		if (!_data.issues.containsKey(issueId))
			throw new Refused(305, "Issue not found");
		if (!_data.isFree(issueId))
			_data.receiptIssues.put(checkReceipt(session, KioskData.string(request, "receipt"), KioskData.string(_data.issueProduct(issueId), "object")), issueId);
		_data.acquire(session, issueId);
		return null;
	}

	private JsonObject source(KioskData.Session session, JsonObject request) throws Refused {
		String issueId = required(KioskData.string(request, "issueId"), "issueId");
		JsonObject issue = _data.issues.get(issueId);
		if (issue == null)
			throw new Refused(305, "Issue not found");
		if (!_data.isAcquired(session, issueId))
			throw new Refused(309, "Issue not acquired");
		JsonObject data = new JsonObject();
		data.addProperty("source", "http://kiosk.portal.example/zave/" + issueId + ".zave");
		try {
			data.addProperty("hash", IssueFiles.packageHash(new File(new File(_data.dataDir, "issues"), KioskData.string(issue, "folder"))));
		} catch (Exception e) {
			throw new Refused(106, "Can't read the issue: " + e);
		}
		data.addProperty("applicationId", _data.applicationId);
		return data;
	}

	/**
	 * Restores a store purchase from its receipt: a subscription by its SKU, an issue by its SKU
	 * and the issueId of the purchase's payload, or else the issue that the receipt bought here.
	 */
	private JsonObject restore(KioskData.Session session, JsonObject request) throws Refused {
		JsonObject purchase = purchase(KioskData.string(request, "receipt"));
		String sku = sku(purchase);
		for (Map.Entry<String, JsonObject> product : _data.products.entrySet()) {
			if (sku.isEmpty() || !sku.equals(KioskData.string(product.getValue(), "object")))
				continue;
			if (!_data.useReceipt(receiptKey(purchase), session))
				throw new Refused(403, "Receipt already used");
			if ("ISSUE_PRODUCT".equals(KioskData.string(product.getValue(), "kind"))) {
				String issueId = KioskData.string(payload(purchase), "issueId");
				if (issueId.isEmpty())
					issueId = _data.receiptIssues.getOrDefault(receiptKey(purchase), "");
				if (!_data.issues.containsKey(issueId))
					throw new Refused(305, "Issue not found");
				_data.acquire(session, issueId);
			} else {
				_data.subscribe(session, product.getKey());
			}
			return null;
		}
		throw new Refused(306, "No product for " + sku);
	}

	/** Checks that a receipt buys the SKU and binds it to the session's owner; returns its key. */
	private String checkReceipt(KioskData.Session session, String receipt, String sku) throws Refused {
		if (receipt.isEmpty())
			throw new Refused(102, "A receipt is needed");
		JsonObject purchase = purchase(receipt);
		if (purchase.has("orders") && !signedByMarket(purchase))
			throw new Refused(102, "The receipt's signature is not the market's");
		if (!sku.equals(sku(purchase)))
			throw new Refused(102, "The receipt does not buy " + sku);
		String receiptKey = receiptKey(purchase);
		if (!_data.useReceipt(receiptKey, session))
			throw new Refused(403, "Receipt already used");
		return receiptKey;
	}

	/** Whether a Google purchase's signature (Base64) is the market's signature of its data. */
	private boolean signedByMarket(JsonObject purchase) {
		try {
			Signature rsa = Signature.getInstance("SHA1withRSA");
			rsa.initVerify(_marketKey);
			rsa.update(KioskData.string(purchase, "_receipt").getBytes(StandardCharsets.UTF_8));
			return rsa.verify(Base64.getDecoder().decode(KioskData.string(purchase, "_signature")));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * The purchase a receipt field holds: {"receipt": b64(purchase JSON), "signature": b64(...)},
	 * with a non-empty signature.
	 */
	private static JsonObject purchase(String receipt) throws Refused {
		try {
			JsonObject fields = new JsonParser().parse(receipt).getAsJsonObject();
			String signature = new String(Base64.getDecoder().decode(KioskData.string(fields, "signature")), StandardCharsets.UTF_8);
			if (signature.isEmpty())
				throw new Refused(102, "The receipt is not signed");
			String purchase = new String(Base64.getDecoder().decode(KioskData.string(fields, "receipt")), StandardCharsets.UTF_8);
			JsonObject object = new JsonParser().parse(purchase).getAsJsonObject();
			object.addProperty("_receipt", purchase);
			object.addProperty("_signature", signature);
			return object;
		} catch (Refused e) {
			throw e;
		} catch (Exception e) {
			throw new Refused(105, "Malformed receipt");
		}
	}

	/** The SKU of a Google (orders[0].productId) or Amazon (sku, or the payload's sku) purchase. */
	private static String sku(JsonObject purchase) {
		if (purchase.has("orders") && purchase.getAsJsonArray("orders").size() > 0)
			return KioskData.string(purchase.getAsJsonArray("orders").get(0).getAsJsonObject(), "productId");
		String sku = KioskData.string(purchase, "sku");
		return sku.isEmpty() ? KioskData.string(payload(purchase), "sku") : sku;
	}

	private static JsonObject payload(JsonObject purchase) {
		String payload = KioskData.string(purchase, "payload");
		if (payload.isEmpty() && purchase.has("orders") && purchase.getAsJsonArray("orders").size() > 0)
			payload = KioskData.string(purchase.getAsJsonArray("orders").get(0).getAsJsonObject(), "developerPayload");
		try {
			return new JsonParser().parse(payload).getAsJsonObject();
		} catch (Exception e) {
			return new JsonObject();
		}
	}

	/** What identifies a purchase: its order id, its purchase token, or the whole receipt. */
	private static String receiptKey(JsonObject purchase) {
		if (purchase.has("orders") && purchase.getAsJsonArray("orders").size() > 0) {
			String orderId = KioskData.string(purchase.getAsJsonArray("orders").get(0).getAsJsonObject(), "orderId");
			if (!orderId.isEmpty())
				return orderId;
		}
		String token = KioskData.string(purchase, "purchaseToken");
		return token.isEmpty() ? KioskData.string(purchase, "_receipt") : token;
	}

	// ---- helpers

	private static String required(String value, String name) throws Refused {
		if (value == null || value.isEmpty())
			throw new Refused(103, "Missing field " + name);
		return value;
	}

	private static byte[] bytes(JsonObject fields, String name) {
		return Base64.getDecoder().decode(KioskData.string(fields, name));
	}

	private static JsonObject wrap(String name, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(name, value);
		return o;
	}
}
