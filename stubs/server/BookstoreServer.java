/*
 * Stand-in for the bookstore's XML web server, which cannot be reached here. It was written from
 * the app's own requests (see PROTOCOL.md), not from the real server: every reply is computed
 * from the query and a catalogue file (stubs/catalogue.xml unless told otherwise), in English or
 * Traditional Chinese. Images are served from the images/ folder beside the catalogue.
 *
 * Alone:      java stubs/server/BookstoreServer.java [catalogue] [port]   (port 8765 by default)
 * In-process: BookstoreServer s = BookstoreServer.start(file, port); ... s.stop();
 *
 * The JDK server answers 400 itself, before any handler, to a request line holding raw bytes
 * 0x80-0x9F (as in most UTF-8 Chinese text) or { } | \ ^ `: a client must send non-ASCII text
 * as %XX (UTF-8), which is decoded here.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BookstoreServer implements HttpHandler {

	/** Items on every page of a paged list but the last. */
	static final int PAGE_SIZE = 10;

	private final HttpServer http;
	private final Element catalogueRoot;
	private final File images;
	// sub category code -> its category code
	private final Map<String, String> parent = new HashMap<String, String>();
	private final Map<String, Element> terms = new HashMap<String, Element>();
	private final Map<String, Element> authors = new HashMap<String, Element>();

	private BookstoreServer(File catalogue, int port) throws Exception {
		catalogueRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(catalogue).getDocumentElement();
		images = new File(catalogue.getAbsoluteFile().getParentFile(), "images");
		for (Element c : list(catalogueRoot, "category")) {
			for (Element s : list(c, "sub")) {
				parent.put(s.getAttribute("code"), c.getAttribute("code"));
			}
		}
		for (Element t : list(catalogueRoot, "term")) {
			terms.put(t.getAttribute("k"), t);
		}
		for (Element a : list(catalogueRoot, "author")) {
			authors.put(a.getAttribute("id"), a);
		}
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this);
	}

	public static BookstoreServer start(File catalogue, int port) throws Exception {
		BookstoreServer server = new BookstoreServer(catalogue, port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		File catalogue = new File(args.length > 0 ? args[0] : "stubs/catalogue.xml");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		start(catalogue, port);
		System.out.println("Bookstore stand-in on http://localhost:" + port + "/ serving " + catalogue);
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath().substring(1);
			if (path.startsWith("images/")) {
				File f = new File(images, path.substring(7));
				if (path.substring(7).matches("[\\w.-]+") && f.isFile()) {
					send(x, 200, "image/png", Files.readAllBytes(f.toPath()));
				} else {
					send(x, 404, "text/plain", "no such image".getBytes("UTF-8"));
				}
				return;
			}
			Map<String, String> q = query(x.getRequestURI().getRawQuery());
			String xml = reply(path, q, "zh".equals(q.get("language")) ? "zh" : "en");
			if (xml == null) {
				send(x, 404, "text/plain", "no such endpoint".getBytes("UTF-8"));
			} else {
				send(x, 200, "text/xml; charset=UTF-8",
						("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			send(x, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		OutputStream out = x.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The app sends values as it has them: XML-escaped, blanks as '+', not percent-encoded. The
	 * request line arrives one char per byte, so the chars are turned back into bytes (decoding
	 * any %XX a client added) and read as UTF-8. A separator '&' is followed by "name=", while the
	 * '&' of an escaped entity inside a value (&amp; &#39; ...) is followed by "amp;" and the like.
	 */
	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c == '%' && i + 2 < raw.length() && Character.digit(raw.charAt(i + 1), 16) >= 0
					&& Character.digit(raw.charAt(i + 2), 16) >= 0) {
				bytes.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				bytes.write(c);
			}
		}
		for (String part : new String(bytes.toByteArray(), "UTF-8").split("&(?=\\w+=)")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				q.put(part.substring(0, eq), unescape(part.substring(eq + 1).replace('+', ' ')).trim());
			}
		}
		return q;
	}

	static String unescape(String s) {
		StringBuilder r = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			int semi = s.indexOf(';', i);
			if (s.charAt(i) == '&' && semi > i) {
				String n = s.substring(i + 1, semi);
				String v = n.equals("amp") ? "&" : n.equals("lt") ? "<" : n.equals("gt") ? ">"
						: n.equals("quot") ? "\"" : n.equals("apos") ? "'" : null;
				if (n.matches("#\\d{1,6}")) {
					v = new String(Character.toChars(Integer.parseInt(n.substring(1))));
				} else if (n.matches("#[xX]\\p{XDigit}{1,5}")) {
					v = new String(Character.toChars(Integer.parseInt(n.substring(2), 16)));
				}
				if (v != null) {
					r.append(v);
					i = semi + 1;
					continue;
				}
			}
			r.append(s.charAt(i++));
		}
		return r.toString();
	}

	private String reply(String endpoint, Map<String, String> q, String lang) {
		StringBuilder r = new StringBuilder();
		if ("xmlSob0101.do".equals(endpoint)) {
			r.append("<index>");
			for (Element n : list(catalogueRoot, "notice")) {
				el(r, "notice", n.getAttribute(lang));
			}
			List<Element> starts = new ArrayList<Element>();
			for (Element p : list(catalogueRoot, "pub")) {
				if ("1".equals(p.getAttribute("start"))) {
					starts.add(p);
				}
			}
			for (Element p : newestFirst(starts)) {
				r.append("<newRelease pubId=\"").append(esc(p.getAttribute("id"))).append("\">");
				el(r, "name", text(p, "name", lang));
				el(r, "abstract", text(p, "abstract", lang));
				images(r, p);
				r.append("</newRelease>");
			}
			return r.append("</index>").toString();
		}
		if ("xmlInfoAndSetting.do".equals(endpoint)) {
			r.append("<infoAndSetting><information>");
			cdata(r, "aboutGovBookStore", text(catalogueRoot, "about", lang));
			cdata(r, "ContactUs", text(catalogueRoot, "contact", lang));
			cdata(r, "privatePolicy", text(catalogueRoot, "privacy", lang));
			return r.append("</information></infoAndSetting>").toString();
		}
		if ("xmlSubCategory.do".equals(endpoint)) {
			r.append("<categories>");
			for (Element c : list(catalogueRoot, "category")) {
				r.append("<category catCode=\"").append(esc(c.getAttribute("code"))).append("\">");
				el(r, "name", c.getAttribute(lang));
				r.append("</category>");
				for (Element s : list(c, "sub")) {
					r.append("<category catCode=\"").append(esc(c.getAttribute("code")))
							.append("\" subCatCode=\"").append(esc(s.getAttribute("code"))).append("\">");
					el(r, "name", s.getAttribute(lang));
					r.append("</category>");
				}
			}
			return r.append("</categories>").toString();
		}
		if ("xmlDepartment.do".equals(endpoint)) {
			r.append("<departments>");
			for (Element d : list(catalogueRoot, "department")) {
				r.append("<department deptCode=\"").append(esc(d.getAttribute("code"))).append("\">");
				el(r, "name", d.getAttribute(lang));
				r.append("</department>");
			}
			return r.append("</departments>").toString();
		}
		if ("xmlSob1301.do".equals(endpoint) || "xmlSob1302.do".equals(endpoint)) {
			boolean details = "xmlSob1302.do".equals(endpoint);
			List<Element> found = new ArrayList<Element>();
			for (Element s : list(catalogueRoot, "subscription")) {
				if (!details || s.getAttribute("code").equals(q.get("obSubPricePubCd"))) {
					found.add(s);
				}
			}
			int[] range = details ? new int[] {0, found.size()} : range(found.size(), q.get("PAGENO_valueList"));
			r.append("<subscriptions count=\"").append(found.size()).append("\">");
			for (Element s : found.subList(range[0], range[1])) {
				r.append("<subscription subCode=\"").append(esc(s.getAttribute("code"))).append("\">");
				el(r, "name", text(s, "name", lang));
				if (details) {
					el(r, "abstract", text(s, "abstract", lang));
					el(r, "language", term(s.getAttribute("lang"), lang));
					el(r, "frequency", term(s.getAttribute("freq"), lang));
					el(r, "year", s.getAttribute("year"));
				}
				el(r, "issue", s.getAttribute("issues"));
				el(r, "unitPrice", term("price", lang).replace("%s", s.getAttribute("price")));
				el(r, "subscriptionPrice", term("price", lang).replace("%s", s.getAttribute("subPrice")));
				r.append("</subscription>");
			}
			return r.append("</subscriptions>").toString();
		}
		if ("xmlSob1001.do".equals(endpoint)) {
			r.append("<publications");
			for (Element p : list(catalogueRoot, "pub")) {
				if (p.getAttribute("id").equals(q.get("obPubDetailsPubId"))) {
					r.append(" count=\"1\">");
					publication(r, p, lang, true);
					return r.append("</publications>").toString();
				}
			}
			return r.append(" count=\"0\"/>").toString();
		}

		List<Element> found = new ArrayList<Element>();
		String pageNo;
		for (Element p : list(catalogueRoot, "pub")) {
			if ("1".equals(q.get("filterByEnglish")) && "zh".equals(p.getAttribute("lang"))) {
				continue;
			}
			if ("xmlSob0401.do".equals(endpoint) ? !"".equals(p.getAttribute("rank"))
					: "xmlSob0501.do".equals(endpoint) ? p.getAttribute("date").compareTo(catalogueRoot.getAttribute("newFrom")) >= 0
					: "xmlSob0701.do".equals(endpoint) ? is(q, "obPubDetailsCatCd", top(p)) && is(q, "obPubDetailsSubCatCd", sub(p))
					: "xmlSob0901.do".equals(endpoint) ? quickSearch(p, q)
					: "xmlSob0902.do".equals(endpoint) && advancedSearch(p, q)) {
				found.add(p);
			}
		}
		if ("xmlSob0401.do".equals(endpoint)) {
			Collections.sort(found, new Comparator<Element>() {
				public int compare(Element a, Element b) {
					return Integer.parseInt(a.getAttribute("rank")) - Integer.parseInt(b.getAttribute("rank"));
				}
			});
			pageNo = q.get("PAGENO_xmlSob0401");
		} else if ("xmlSob0501.do".equals(endpoint)) {
			pageNo = q.get("PAGENO_sob0501");
		} else if ("xmlSob0701.do".equals(endpoint)) {
			pageNo = q.get("PAGENO_xmlSob0701");
		} else if ("xmlSob0901.do".equals(endpoint) || "xmlSob0902.do".equals(endpoint)) {
			pageNo = q.get("PAGENO_PUBLICATION_VIEW");
		} else {
			return null;
		}
		if (!"xmlSob0401.do".equals(endpoint)) {
			found = newestFirst(found);
		}
		int[] range = range(found.size(), pageNo);
		r.append("<publications count=\"").append(found.size()).append("\">");
		for (Element p : found.subList(range[0], range[1])) {
			publication(r, p, lang, false);
		}
		return r.append("</publications>").toString();
	}

	/** Keyword contained in a title, author, abstract or keyword, in either language. */
	private boolean quickSearch(Element p, Map<String, String> q) {
		Element a = authors.get(p.getAttribute("au"));
		return is(q, "obPubDetailsCatCd", top(p)) && matches(q.get("obPubDetailsKeyword"), "C",
				text(p, "name", "en"), text(p, "name", "zh"), a.getAttribute("en"), a.getAttribute("zh"),
				text(p, "abstract", "en"), text(p, "abstract", "zh"), text(p, "keywords", "en"), text(p, "keywords", "zh"));
	}

	/** Every criterion given must hold; a "...Filter" of E asks for equality, else containment. */
	private boolean advancedSearch(Element p, Map<String, String> q) {
		Element a = authors.get(p.getAttribute("au"));
		String[] date = p.getAttribute("date").split("-");
		List<String> keywords = new ArrayList<String>();
		for (String k : (text(p, "keywords", "en") + ";" + text(p, "keywords", "zh")).split(";")) {
			keywords.add(k);
		}
		return is(q, "obPubDetailsCatCd", top(p)) && is(q, "obPubDetailsSubCatCd", sub(p))
				&& is(q, "obPubDetailsDeptNo", p.getAttribute("dept"))
				&& matches(q.get("obPubDetailsEngTitle"), q.get("obPubDetailsEngTitleFilter"), text(p, "name", "en"))
				&& matches(q.get("obPubDetailsChnTitle"), q.get("obPubDetailsChnTitleFilter"), text(p, "name", "zh"))
				&& matches(q.get("obPubDetailsAuthor"), q.get("obPubDetailsAuthorFilter"), a.getAttribute("en"), a.getAttribute("zh"))
				&& number(q.get("releaseMonth"), date[1]) && number(q.get("releaseDt"), date[0])
				&& matches(q.get("obPubDetailsEngAbstract"), q.get("obPubDetailsEngAbstractFilter"), text(p, "abstract", "en"))
				&& matches(q.get("obPubDetailsChnAbstract"), q.get("obPubDetailsChnAbstractFilter"), text(p, "abstract", "zh"))
				&& matches(q.get("obPubDetailsKeyword2"), q.get("obPubDetailsKeywordFilter"), keywords.toArray(new String[0]));
	}

	/** An empty or missing criterion holds; else one of the fields must contain or equal it. */
	private static boolean matches(String wanted, String mode, String... fields) {
		if (wanted == null || wanted.isEmpty()) {
			return true;
		}
		String w = fold(wanted);
		for (String f : fields) {
			if ("E".equals(mode) ? fold(f).equals(w) : fold(f).contains(w)) {
				return true;
			}
		}
		return false;
	}

	private static String fold(String s) {
		return s.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
	}

	private static boolean is(Map<String, String> q, String name, String value) {
		String wanted = q.get(name);
		return wanted == null || wanted.isEmpty() || wanted.equals(value);
	}

	private static boolean number(String wanted, String value) {
		try {
			return wanted == null || wanted.isEmpty() || Integer.parseInt(wanted) == Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Start and end index of the asked page (1 when missing); past the end the page is empty. */
	private int[] range(int count, String pageNo) {
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(pageNo));
		} catch (NumberFormatException e) {
		}
		int from = (int) Math.min(count, (long) (page - 1) * PAGE_SIZE);
		return new int[] {from, Math.min(count, from + PAGE_SIZE)};
	}

	private static List<Element> newestFirst(List<Element> pubs) {
		List<Element> sorted = new ArrayList<Element>(pubs);
		Collections.sort(sorted, new Comparator<Element>() {
			public int compare(Element a, Element b) {
				return b.getAttribute("date").compareTo(a.getAttribute("date"));
			}
		});
		return sorted;
	}

	private String top(Element p) {
		String c = p.getAttribute("cat");
		return parent.containsKey(c) ? parent.get(c) : c;
	}

	private String sub(Element p) {
		String c = p.getAttribute("cat");
		return parent.containsKey(c) ? c : "";
	}

	private void publication(StringBuilder r, Element p, String lang, boolean details) {
		String abs = text(p, "abstract", lang);
		r.append("<publication pubId=\"").append(esc(p.getAttribute("id"))).append("\">");
		el(r, "name", text(p, "name", lang));
		el(r, "price", term("price", lang).replace("%s", p.getAttribute("price")));
		// the description is the abstract's first sentence
		int end = abs.indexOf("zh".equals(lang) ? "\u3002" : ". ");
		el(r, "description", end < 0 ? abs : abs.substring(0, end + 1));
		images(r, p);
		if (details) {
			el(r, "releaseDate", p.getAttribute("date"));
			el(r, "abstract", abs);
			el(r, "language", term(p.getAttribute("lang"), lang));
			el(r, "form", term(p.getAttribute("form"), lang));
			el(r, "weight", term("weight", lang).replace("%s", p.getAttribute("weight")));
			el(r, "available", term(p.getAttribute("avail"), lang));
			el(r, "salesRank", p.getAttribute("rank"));
		}
		r.append("</publication>");
	}

	private static void images(StringBuilder r, Element p) {
		String img = "images/" + p.getAttribute("img");
		el(r, "imageThumbnail", img + "_t.png");
		el(r, "imageCover", img + "_c.png");
		el(r, "imageLarge", img + "_l.png");
	}

	private String term(String key, String lang) {
		Element t = terms.get(key);
		return t == null ? key : t.getAttribute(lang);
	}

	/** The lang attribute of the first descendant named tag. */
	private static String text(Element e, String tag, String lang) {
		return ((Element) e.getElementsByTagName(tag).item(0)).getAttribute(lang);
	}

	private static List<Element> list(Element e, String tag) {
		List<Element> all = new ArrayList<Element>();
		NodeList nl = e.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) {
			all.add((Element) nl.item(i));
		}
		return all;
	}

	private static void el(StringBuilder r, String tag, String text) {
		r.append('<').append(tag).append('>').append(esc(text)).append("</").append(tag).append('>');
	}

	/** The text as CDATA right after the start tag, as the app reads the element's first child. */
	private static void cdata(StringBuilder r, String tag, String text) {
		r.append('<').append(tag).append("><![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>"))
				.append("]]></").append(tag).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
