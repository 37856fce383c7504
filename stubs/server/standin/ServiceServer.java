/*
 * Stand-in for the calling service's server, which cannot be had here: written from the requests
 * the app sends and the replies it reads. It keeps its state in memory, prints what it does, sends
 * no SMS (the activation code is printed) and places no call. Run it on its own with
 *   java standin.ServiceServer PORT
 * and point the app at it with the system property ezcall.server=http://127.0.0.1:PORT.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ServiceServer {
	static final String API = "/easycall/service/client/1.0/";
	static final String SALT = "<signature-salt>";
	static final String CALLBACK_ONLY = "00000000";

	/** One account of the service. */
	public static class Account {
		public final String clientId;
		public final String phone;
		public String accessNumber;
		public String balance = "5.0000";
		public final List<Map<String, String>> aliases = new ArrayList<Map<String, String>>();

		Account(String clientId, String phone, String accessNumber) {
			this.clientId = clientId;
			this.phone = phone;
			this.accessNumber = accessNumber;
		}
	}

	private static ServiceServer shared;

	private final HttpServer http;
	private final Random random = new Random();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final ArrayDeque<String> vouchers = new ArrayDeque<String>();
	private int nextId = 1000;
	/** What the service was asked, newest last: the path, then the form values. */
	public final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	public String latestVersion = "";
	public String accessNumber = "12125550199";
	public boolean callbackOnly;
	/** When set, every connection is closed without a reply, as by a server that is down. */
	public boolean down;

	public ServiceServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		log("listening on 127.0.0.1:" + port);
	}

	/** The stand-in of this process, started on the port of the system property ezcall.port. */
	public static synchronized ServiceServer shared() throws IOException {
		if (shared == null) {
			shared = new ServiceServer(Integer.parseInt(System.getProperty("ezcall.port")));
		}
		return shared;
	}

	public static void main(String[] args) throws IOException {
		new ServiceServer(Integer.parseInt(args[0]));
	}

	public synchronized String issuedCode(String phone) {
		return codes.get(phone);
	}

	public synchronized Account account(String clientId) {
		return accounts.get(clientId);
	}

	public synchronized void addVoucher(String voucher, String phone) {
		vouchers.add(voucher + ";" + phone);
	}

	/** The newest request for an operation, e.g. "account/callback". */
	public synchronized Map<String, String> lastRequest(String op) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).get("path").equals(API + op)) {
				return requests.get(i);
			}
		}
		return null;
	}

	private static void log(String line) {
		System.out.println("[service stand-in] " + line);
	}

	private void handle(HttpExchange ex) throws IOException {
		if (down) {
			ex.close();
			return;
		}
		String path = ex.getRequestURI().getPath();
		if (!"POST".equals(ex.getRequestMethod())) {
			// the pages the app opens in its web view: billing is not rebuilt here
			reply(ex, 200, "text/html", "<html><body><p>No payment can be made here.</p></body></html>");
			return;
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!signed(body, ex.getRequestHeaders().getFirst("X-qualavan-random-signature"))) {
			log(path + ": bad signature");
			reply(ex, 403, "text/plain", "forbidden");
			return;
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("path", path);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String op = path.startsWith(API) ? path.substring(API.length()) : path;
		Map<String, String> out;
		synchronized (this) {
			requests.add(form);
			log(op + " " + form);
			if (op.equals("i18n/set")) {
				reply(ex, 200, "text/plain", "1");
				return;
			}
			out = answer(op, form);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		elements(xml, out);
		if (op.equals("account/get_alias_list") && out.get("status").equals("1000")) {
			synchronized (this) {
				for (Map<String, String> alias : accounts.get(form.get("master_client_id")).aliases) {
					elements(xml.append("<AliasResult>"), alias).append("</AliasResult>");
				}
			}
		}
		reply(ex, 200, "text/xml", xml.append("</response>").toString());
	}

	/** RandomSignature's rule: the signature is the salted MD5 of the body multiplied by 1..15. */
	static boolean signed(String body, String signature) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((body + SALT).getBytes());
			BigInteger[] factor = new BigInteger(signature, 16).divideAndRemainder(new BigInteger(1, md5));
			return factor[1].signum() == 0 && factor[0].signum() > 0 && factor[0].compareTo(BigInteger.valueOf(15)) <= 0;
		} catch (Exception e) {
			return false;
		}
	}

	private Map<String, String> answer(String op, Map<String, String> f) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		String phone = f.get("phone_number");
		Account acc = accounts.get(f.containsKey("client_id") ? f.get("client_id") : f.get("master_client_id"));
		switch (op) {
		case "account/create_and_activate":
			if (phone == null || phone.replaceAll("[^0-9]", "").length() < 8) {
				return status(r, "2002", "message", "The phone number is not valid.");
			}
			String code = String.valueOf(1000 + random.nextInt(9000));
			codes.put(phone, code);
			log("activation code for " + phone + ": " + code);
			status(r, "1003", "message", "A verification code has been sent to +" + phone + ".");
			r.put("client_id", "");
			r.put("access_number", "");
			return r;
		case "account/verify_and_activate":
			if (phone == null || !f.get("verify").equals(codes.get(phone))) {
				return status(r, "2003", "message", "The verification code is not right.");
			}
			codes.remove(phone);
			Account known = null;
			for (Account a : accounts.values()) {
				if (a.phone.equals(phone)) {
					known = a;
				}
			}
			if (known == null) {
				known = new Account(String.valueOf(nextId++), phone, callbackOnly ? CALLBACK_ONLY : accessNumber);
				accounts.put(known.clientId, known);
				status(r, "1001", "message", "Your number +" + phone + " is activated.");
			} else {
				status(r, "1002", "message", "Your number +" + phone + " is activated again.");
			}
			r.put("client_id", known.clientId);
			r.put("access_number", known.accessNumber);
			r.put("currency", "USD");
			r.put("is_master", "true");
			return r;
		case "account/get_balance":
			if (acc == null) {
				return status(r, "2001", "message", "Unknown client.");
			}
			status(r, "1000", "message", "OK");
			r.put("balance", acc.balance);
			r.put("ccycode", "USD");
			return r;
		case "account/get_access_number":
			if (acc == null) {
				return status(r, "2001", "message", "Unknown client.");
			}
			status(r, "1000", "message", "OK");
			r.put("access_number", acc.accessNumber);
			return r;
		case "account/delete":
			if (acc == null) {
				return status(r, "2001", "message", "Unknown client.");
			}
			accounts.remove(acc.clientId);
			return status(r, "1000", "message", "The account is deleted.");
		case "payment/add_credit":
			if (acc == null) {
				return status(r, "2001", "message", "Unknown client.");
			}
			status(r, "1000", "message", "OK");
			r.put("redirect_url", "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/payment/page?client_id=" + acc.clientId);
			return r;
		case "payment/get_voucher":
			String voucher = vouchers.poll();
			return status(r, "1000", "message", voucher == null ? "" : voucher);
		case "version/android":
			status(r, "1000", "msg", "Version " + latestVersion + " is available. Update now?");
			r.put("versionName", latestVersion);
			return r;
		case "account/callback":
			for (Account a : accounts.values()) {
				if (a.phone.equals(phone)) {
					log("callback to +" + phone + " for " + f.get("dialed_number"));
					return status(r, "1000", "message", "We are calling you back to connect +" + f.get("dialed_number") + ".");
				}
			}
			return status(r, "2001", "message", "The number +" + phone + " is not activated.");
		case "account/feedback":
			if (acc == null) {
				return status(r, "2001", "message", "Unknown client.");
			}
			log("feedback from " + f.get("email") + " on " + f.get("subject") + ": " + f.get("message"));
			return status(r, "1000", "message", "Thank you.");
		default:
			return alias(op, f, acc, r);
		}
	}

	/** The alias requests: get_alias_list, add_alias, update_alias, del_alias (at most five aliases). */
	private Map<String, String> alias(String op, Map<String, String> f, Account acc, Map<String, String> r) {
		if (!op.startsWith("account/") || !op.contains("alias")) {
			return status(r, "2000", "message", "Unknown request " + op);
		}
		if (acc == null) {
			return status(r, "2001", "msg", "Unknown master account.");
		}
		if (op.equals("account/get_alias_list")) {
			return status(r, "1000", "msg", acc.aliases.size() + " aliases");
		}
		Map<String, String> alias = null;
		for (Map<String, String> a : acc.aliases) {
			if (a.get("account_id").equals(f.get("account_id"))) {
				alias = a;
			}
		}
		if (op.equals("account/add_alias")) {
			if (acc.aliases.size() >= 5) {
				return status(r, "2004", "msg", "An account has at most five aliases.");
			}
			alias = new LinkedHashMap<String, String>();
			alias.put("account_id", String.valueOf(nextId++));
			acc.aliases.add(alias);
		} else if (alias == null) {
			return status(r, "2002", "msg", "Unknown alias.");
		} else if (op.equals("account/del_alias")) {
			acc.aliases.remove(alias);
			status(r, "1000", "msg", "The alias is deleted.");
			r.putAll(alias);
			return r;
		}
		alias.put("alias_name", f.get("alias_name"));
		alias.put("blocked", f.get("blocked"));
		alias.put("phone_id", "+" + f.get("phone_id").replaceAll("[^0-9]", ""));
		status(r, "1000", "msg", "The alias is saved.");
		r.putAll(alias);
		return r;
	}

	private static Map<String, String> status(Map<String, String> r, String status, String key, String text) {
		r.put("status", status);
		r.put(key, text);
		return r;
	}

	private static StringBuilder elements(StringBuilder xml, Map<String, String> values) {
		for (Map.Entry<String, String> e : values.entrySet()) {
			xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
		}
		return xml;
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
