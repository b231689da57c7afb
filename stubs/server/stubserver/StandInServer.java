// Stand-in for the app's server (AppConfig.prodUrl / prodAltUrl: OAuth tokens, OTP and password
// change, v1/courier/sndecaf/* also as RIL_LOGIKART operations, v1/agents/mag/details) and for the monitoring collector
// (RMSettings.CM_URL), which can't be had here. Seeded from a data file, state kept in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

	static final String BAD_LOGIN = "RIL4G_T_SECO_7018";
	static final String BAD_CLIENT = "RIL4G_T_SECO_7019";
	static final String BAD_TOKEN = "RIL4G_T_SECO_7020";
	static final String EXPIRED = "RIL4G_T_SECO_7021";
	static final String BAD_REQUEST = "RIL4G_T_SECO_7000";
	static final String SERVICE = "/v1/courier/sndecaf/";

	/** One CAF line of an accepted updatecafpickupdetails: kind is scheduled, excess or short. */
	public static class CafUpdate {
		public final String driverId, locCode, kind, cafNo, reason;

		CafUpdate(String driverId, String locCode, String kind, String cafNo, String reason) {
			this.driverId = driverId;
			this.locCode = locCode;
			this.kind = kind;
			this.cafNo = cafNo;
			this.reason = reason;
		}
	}

	static class Data {
		int tokenLifetimeSeconds;
		String minVersion, userAgent, collectorPath;
		List<Client> clients;
		List<String> apiKeys;
		List<Reason> reasons;
		List<Courier> couriers;
	}

	static class Client { String id, secret; }

	static class Reason { String CodeId, CodeDesc; }

	static class Courier {
		String userName, password, driverId;
		JsonObject associate;
		List<Location> locations;
		transient String otp, activeDevice;

		String agentCode() { return associate.get("agentCode").getAsString(); }
	}

	static class Location {
		String LocCode, LocName, LocType, Address, MobileNo, PickUpLatitude, PickUpLongitude;
		List<Caf> AssignedCAFs = new ArrayList<Caf>();
	}

	static class Caf { String CAFNo, OrderReferenceNo, AssignedDateTime, ScannedDateTime, Reason; }

	static class LocUpdate {
		String LocCode;
		List<Caf> ScheduledCAF = new ArrayList<Caf>(), ExcessCAF = new ArrayList<Caf>(), ShortCAF = new ArrayList<Caf>();
	}

	/** The bodies the app sends; one class holds the fields of all of them. */
	static class In {
		String User, NewPassword, OTP, ConfirmPassword, UserName, DeviceId, DeviceID, DriverID, Version;
		List<LocUpdate> LocationWiseCAFDetails = new ArrayList<LocUpdate>();
	}

	static class Token {
		final Courier courier;
		final long expiresAt;
		boolean revoked;

		Token(Courier courier, long expiresAt) {
			this.courier = courier;
			this.expiresAt = expiresAt;
		}
	}

	static class Fail extends RuntimeException {
		final int status;
		final String code, reason;

		Fail(int status, String code, String reason, String details) {
			super(details);
			this.status = status;
			this.code = code;
			this.reason = reason;
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Token> accessTokens = new HashMap<String, Token>();
	private final Map<String, Token> refreshTokens = new HashMap<String, Token>();
	private final List<String> collectorPaths = new ArrayList<String>();
	private final List<String> collectorBodies = new ArrayList<String>();
	private final List<CafUpdate> cafUpdates = new ArrayList<CafUpdate>();
	private Data data;
	private HttpServer server;

	/** Starts on 127.0.0.1; port 0 takes a free port. */
	public static StandInServer start(int port, String dataFile) throws IOException {
		StandInServer s = new StandInServer();
		Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8);
		try {
			s.data = s.gson.fromJson(reader, Data.class);
		} finally {
			reader.close();
		}
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Stand-in server at " + s.baseUrl() + ", collector at " + s.collectorUrl());
	}

	public int port() { return server.getAddress().getPort(); }

	/** For AppConfig.prodUrl and prodAltUrl; ends with "/". */
	public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

	/** For RMSettings.CM_URL. */
	public String collectorUrl() { return baseUrl() + data.collectorPath.substring(1) + "data"; }

	public void stop() { server.stop(0); }

	public synchronized List<String> collectorPaths() { return new ArrayList<String>(collectorPaths); }

	public synchronized List<String> collectorBodies() { return new ArrayList<String>(collectorBodies); }

	public synchronized List<CafUpdate> cafUpdates() { return new ArrayList<CafUpdate>(cafUpdates); }

	/** The code of the last OTP made for this user name or agent code, or null. */
	public synchronized String lastOtp(String user) {
		Courier c = courier(user);
		return c == null ? null : c.otp;
	}

	/** Applies to tokens issued from now on; 0 makes them expire at once. */
	public synchronized void setTokenLifetime(int seconds) { data.tokenLifetimeSeconds = seconds; }

	public synchronized void setMinVersion(String version) { data.minVersion = version; }

	/** Adds a CAF to a location (cafNo not null) or takes the location off its courier (cafNo null). */
	public synchronized void assign(String locCode, String cafNo) {
		for (Courier c : data.couriers) {
			Location l = location(c, locCode);
			if (l != null && cafNo == null)
				c.locations.remove(l);
			else if (l != null) {
				Caf caf = new Caf();
				caf.CAFNo = cafNo;
				caf.AssignedDateTime = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.ENGLISH).format(new Date());
				l.AssignedCAFs.add(caf);
			}
		}
	}

	/** What another device's login does: the courier is active on that device from now on. */
	public synchronized void setActiveDevice(String user, String deviceId) { known(user).activeDevice = deviceId; }

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String out;
		try {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			synchronized (this) {
				Object reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(),
						query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body);
				out = reply instanceof String ? (String) reply : gson.toJson(reply);
			}
		} catch (Fail f) {
			status = f.status;
			out = error(f.code, f.reason, f.getMessage());
		} catch (JsonParseException e) {
			status = 400;
			out = error(BAD_REQUEST, "bad_request", "Unreadable body: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = error(BAD_REQUEST, "server_error", String.valueOf(e));
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private Object route(String method, String path, Map<String, String> q, Headers h, String body) {
		// the sign-in client sends a request without a body (mag/details) as GET
		if (!"POST".equals(method) && !path.equals("/v1/agents/mag/details"))
			throw new Fail(405, BAD_REQUEST, "method_not_allowed", "Only POST is accepted");
		if (path.startsWith(data.collectorPath)) {
			collectorPaths.add(path);
			collectorBodies.add(body);
			return "{}";
		}
		if (path.equals("/auth/oauth/v2/token"))
			return token(q, h);
		if (path.equals("/auth/oauth/v2/token/revoke")) {
			client(q);
			Token t = accessTokens.get(q.get("token"));
			if (t != null)
				t.revoked = true;
			return map("revoked", t != null);
		}
		// the RIL_LOGIKART transport (WebServiceTask) posts to the operation's name, with no token and no API key
		String operation = path.startsWith(SERVICE) ? path.substring(SERVICE.length()) : "";
		if (operation.matches("AuthenticateUser|GetLocationWisePickupOrders|UpdateCAFPickupDetails|LogoutUser")) {
			In in = gson.fromJson(body, In.class);
			if (operation.equals("AuthenticateUser"))
				return authenticate(in);
			if (operation.equals("GetLocationWisePickupOrders"))
				return locations(in);
			return operation.equals("UpdateCAFPickupDetails") ? update(in) : logout(in);
		}
		if (!data.apiKeys.contains(h.getFirst("X-API-Key")))
			throw new Fail(401, BAD_CLIENT, "invalid_api_key", "Unknown API key");
		if (path.equals("/v1/agents/mag/details")) {
			Courier c = signIn(h);
			JsonObject associate = new JsonObject();
			associate.add("name", c.associate.get("name"));
			return map("success", true, "uid", c.agentCode(), "associate", associate);
		}
		In in = body.trim().isEmpty() ? new In() : gson.fromJson(body, In.class);
		if (path.equals("/v1/oim/generate/otp"))
			return generateOtp(in);
		if (path.equals("/v1/oim/otpresponse/changepassword"))
			return changePassword(in);
		if (path.startsWith(SERVICE)) {
			authorize(h);
			String tag = path.substring(SERVICE.length());
			if (tag.equals("authenticate"))
				return "logout".equals(q.get("action")) ? logout(in) : authenticate(in);
			if (tag.equals("getlocationwisepickuporder"))
				return locations(in);
			if (tag.equals("updatecafpickupdetails"))
				return update(in);
		}
		throw new Fail(404, BAD_REQUEST, "not_found", "No service at " + path);
	}

	private Object token(Map<String, String> q, Headers h) {
		client(q);
		if ("password".equals(q.get("grant_type"))) {
			Courier c = signIn(h);
			Map<String, Object> reply = issue(c);
			reply.put("associate", c.associate);
			return reply;
		}
		if ("refresh_token".equals(q.get("grant_type"))) {
			Token old = refreshTokens.remove(q.get("refresh_token"));
			if (old == null)
				throw new Fail(401, BAD_TOKEN, "invalid_grant", "Refresh token is not valid");
			old.revoked = true;
			return issue(old.courier);
		}
		throw new Fail(400, BAD_REQUEST, "unsupported_grant_type", "Unsupported grant type");
	}

	private Map<String, Object> issue(Courier c) {
		Token t = new Token(c, System.currentTimeMillis() + data.tokenLifetimeSeconds * 1000L);
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		accessTokens.put(access, t);
		refreshTokens.put(refresh, t);
		return map("access_token", access, "token_type", "Bearer", "expires_in", data.tokenLifetimeSeconds,
				"refresh_token", refresh);
	}

	private void client(Map<String, String> q) {
		for (Client c : data.clients)
			if (c.id.equals(q.get("client_id")) && c.secret.equals(q.get("client_secret")))
				return;
		throw new Fail(401, BAD_CLIENT, "invalid_client", "Unknown client id or secret");
	}

	/** The courier named by the username/password headers (token request, sign-in client). */
	private Courier signIn(Headers h) {
		Courier c = courier(h.getFirst("username"));
		if (c == null || !c.password.equals(h.getFirst("password")))
			throw new Fail(401, BAD_LOGIN, "invalid_grant", "Invalid username or password");
		return c;
	}

	/** A bearer token, or the sign-in client's username/password headers. */
	private void authorize(Headers h) {
		if (h.getFirst("username") != null) {
			signIn(h);
			return;
		}
		String auth = h.getFirst("Authorization");
		Token t = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
		if (t == null)
			throw new Fail(401, BAD_TOKEN, "invalid_token", "Access token is not valid");
		if (t.revoked || System.currentTimeMillis() >= t.expiresAt)
			throw new Fail(401, EXPIRED, "invalid_token", "Access token has expired or been revoked");
	}

	private Object generateOtp(In in) {
		Courier c = known(in.User);
		c.otp = String.format("%06d", random.nextInt(1000000));
		System.out.println("OTP for " + c.userName + ": " + c.otp);
		return map("success", true);
	}

	private Object changePassword(In in) {
		Courier c = known(in.User);
		if (c.otp == null || !c.otp.equals(in.OTP))
			throw new Fail(400, BAD_REQUEST, "invalid_otp", "Invalid OTP");
		if (in.NewPassword == null || in.NewPassword.isEmpty() || !in.NewPassword.equals(in.ConfirmPassword))
			throw new Fail(400, BAD_REQUEST, "invalid_password", "New password and confirm password do not match");
		c.password = in.NewPassword;
		c.otp = null;
		return map("success", true);
	}

	private Object authenticate(In in) {
		if (older(in.Version, data.minVersion))
			return map("IsSuccess", false, "Message", "UPDATE_REQUIRED");
		Courier c = courier(in.UserName);
		if (c == null)
			return map("IsSuccess", false, "Message", "Unknown user " + in.UserName);
		c.activeDevice = in.DeviceId;
		return map("IsSuccess", true, "Message", "Login successful", "UserName", in.UserName,
				"DriverID", c.driverId, "LoginDate", new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.ENGLISH).format(new Date()),
				"NDRReasons", data.reasons);
	}

	private Object logout(In in) {
		Courier c = courier(in.UserName);
		if (c == null)
			return map("IsSuccess", false, "Message", "Unknown user " + in.UserName);
		if (in.DeviceId != null && in.DeviceId.equals(c.activeDevice))
			c.activeDevice = null;
		return map("IsSuccess", true, "Message", "Logged out");
	}

	private Object locations(In in) {
		Courier c = driver(in.DriverID);
		if (c == null)
			return map("IsSuccessful", false, "ErrorMessage", "Unknown driver " + in.DriverID);
		if (in.DeviceID == null || !in.DeviceID.equals(c.activeDevice))
			return map("IsSuccessful", false, "ErrorMessage", "IN_ACT_DEV");
		return map("IsSuccessful", true, "PickupLocationOrders", c.locations);
	}

	/**
	 * Checks the whole upload's reasons first, then records every line, also of a location no longer
	 * sent; scheduled CAFs leave the assigned list of a location still assigned.
	 */
	private Object update(In in) {
		Courier c = driver(in.DriverID);
		if (c == null)
			return map("IsSuccessful", false, "IsActiveDevice", false, "ErrorMessage", "Unknown driver " + in.DriverID);
		boolean active = in.DeviceID != null && in.DeviceID.equals(c.activeDevice);
		for (LocUpdate u : in.LocationWiseCAFDetails) {
			for (Caf s : u.ShortCAF)
				if (!reason(s.Reason))
					return map("IsSuccessful", false, "IsActiveDevice", active, "ErrorMessage",
							"Invalid reason " + s.Reason + " for CAF " + s.CAFNo);
		}
		for (LocUpdate u : in.LocationWiseCAFDetails) {
			Location loc = location(c, u.LocCode);
			for (Caf s : u.ScheduledCAF) {
				cafUpdates.add(new CafUpdate(in.DriverID, u.LocCode, "scheduled", s.CAFNo, null));
				if (loc != null)
					for (Iterator<Caf> it = loc.AssignedCAFs.iterator(); it.hasNext();)
						if (it.next().CAFNo.equals(s.CAFNo))
							it.remove();
			}
			for (Caf e : u.ExcessCAF)
				cafUpdates.add(new CafUpdate(in.DriverID, u.LocCode, "excess", e.CAFNo, null));
			for (Caf s : u.ShortCAF)
				cafUpdates.add(new CafUpdate(in.DriverID, u.LocCode, "short", s.CAFNo, s.Reason));
		}
		return map("IsSuccessful", true, "IsActiveDevice", active, "ErrorMessage", "");
	}

	private Courier courier(String id) {
		for (Courier c : data.couriers)
			if (id != null && (id.equalsIgnoreCase(c.userName) || id.equalsIgnoreCase(c.agentCode())))
				return c;
		return null;
	}

	private Courier known(String id) {
		Courier c = courier(id);
		if (c == null)
			throw new Fail(400, BAD_REQUEST, "unknown_user", "User " + id + " not found");
		return c;
	}

	private Courier driver(String driverId) {
		for (Courier c : data.couriers)
			if (c.driverId.equals(driverId))
				return c;
		return null;
	}

	private static Location location(Courier c, String locCode) {
		for (Location l : c.locations)
			if (l.LocCode.equals(locCode))
				return l;
		return null;
	}

	private boolean reason(String codeId) {
		for (Reason r : data.reasons)
			if (r.CodeId.equals(codeId))
				return true;
		return false;
	}

	/** Compares dotted numbers: "1.9" is older than "1.10"; a missing version is not refused. */
	static boolean older(String version, String min) {
		if (version == null || version.isEmpty())
			return false;
		String[] a = version.split("\\."), b = min.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
			if (x != y)
				return x < y;
		}
		return false;
	}

	private static int number(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private String error(String code, String reason, String details) {
		Map<String, Object> e = map("code", code, "reason", reason, "details", details);
		List<Object> errors = new ArrayList<Object>();
		errors.add(e);
		return gson.toJson(map("errors", errors));
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&"))
				if (pair.contains("="))
					q.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
