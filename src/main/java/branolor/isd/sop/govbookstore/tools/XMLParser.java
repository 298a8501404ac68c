/*
 * Fetches an XML document over HTTP and reads values from it. getXmlFromUrl runs fetch on a new
 * thread and blocks until the body comes back as a string. getDomElement parses that string into a
 * DOM, and the getters read text out of its elements. The class holds no state, so one instance
 * can serve any number of calls.
 */
package branolor.isd.sop.govbookstore.tools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches the server's XML replies and reads values out of them. Every failure gives "" or null,
 * which the callers turn into their own error message.
 */
public class XMLParser {
	
	/**************************************
	 Function Name : getXmlFromUrl(String)
	 Modification : Get the XML reply of a URL as a UTF-8 string, "" on any failure
	***************************************/	
	public String getXmlFromUrl(final String url) {
		// Most callers load on the UI thread, where the platform refuses network access: the
		// request runs on a thread of its own, and the caller waits for its reply.
		FutureTask<String> request = new FutureTask<String>(new Callable<String>() {
			public String call() {
				return fetch(url);
			}
		});
		// Each request gets a new thread rather than a pooled one, and the get below waits with no
		// time limit of its own.
		new Thread(request).start();
		try {
			return request.get();
		} catch (InterruptedException e) {
			// The caller was cancelled; it keeps its interrupted status to see that.
			Thread.currentThread().interrupt();
			return "";
		} catch (Exception e) {
			// fetch catches every Exception itself, so only an Error thrown inside it reaches
			// here, wrapped in an ExecutionException.
			return "";
		}
	}
	
	/**************************************
	 Function Name : fetch(String)
	 Modification : The request itself, on the thread that getXmlFromUrl starts
	***************************************/	
	private String fetch(String url) {
		String xml = "";
		HttpURLConnection connection = null;
		try {
			// Callers build the whole query without percent-encoding; only characters outside ASCII
			// (Chinese search text) are encoded here, as UTF-8. A null URL or a reply status of 400
			// and above throws and gives "".
			connection = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
			InputStream inputStream = connection.getInputStream();
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			int num;
			try {
				// The body is always read as UTF-8, whatever charset the reply declares. The
				// buffer sizes only set how the text is copied.
				Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8192);
				while ((num = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, num);
				}
			} finally {
				inputStream.close();
			}
			xml = writer.toString();
		} catch (Exception e) {
			Log.d("Exception getXmlFromUrl", "" + e);
			xml = "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return xml;
	}
	
	/**************************************
	 Function Name : getDomElement(String)
	 Modification : Parse the XML string into a DOM, null if it does not parse
	***************************************/	
	public Document getDomElement(String xml) {
		Document doc = null;
		try {
			// Not namespace aware: callers look elements up by their plain tag name.
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			// Any parse error, an empty reply among them, is caught and gives null. Callers that
			// then call methods on the document throw into their own catch.
			doc = db.parse(is);
		} catch (Exception e) {
			Log.d("Exception getDomElement", "" + e);
			doc = null;
		}
		return doc;
	}
	
	/**************************************
	 Function Name : getValue(Element, String)
	 Modification : Get the text of the first descendant with the tag, "" if there is none
	***************************************/	
	public String getValue(Element item, String tagName) {
		NodeList n = item.getElementsByTagName(tagName);
		// getElementsByTagName searches every descendant in document order, so the first match may
		// be nested inside another element.
		if (n.getLength() == 0) {
			return "";
		}
		// getTextContent joins the text and CDATA of the element and of any elements inside it.
		return n.item(0).getTextContent();
	}
	
	/**************************************
	 Function Name : getElementValue(Element)
	 Modification : Get the element's own text and CDATA, "" if it has none
	***************************************/	
	public String getElementValue(Element elem) {
		// Only the direct text and CDATA children count; child elements and comments are skipped.
		// A null element throws, which the callers catch.
		StringBuilder value = new StringBuilder();
		for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				// Pieces are joined in order: a text node "a" followed by a CDATA section "b"
				// gives "ab".
				value.append(child.getNodeValue());
			}
		}
		return value.toString();
	}
	
	/**************************************
	 Function Name : getCharacterDataFromElement(Element)
	 Modification : Get the element's character data (the CDATA of the information texts)
	***************************************/	
	public String getCharacterDataFromElement(Element e) {
		// Gives the same result as getElementValue: the element's direct text and CDATA, joined.
		return getElementValue(e);
	}
}
