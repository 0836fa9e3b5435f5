package server;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The backend's search (part of stubs/server): GET /feeds/search.plist?q=Q answers, as "items", every
 * item of the feeds under data/feeds (a dictionary in an array) whose title or description holds Q,
 * ignoring case; an item that several feeds hold is listed once.
 */
final class SearchApi {
	static void register(BackendServer s) {
		s.http.createContext("/feeds/search.plist", ex -> {
			s.log(ex);
			String q = BackendServer.query(ex).getOrDefault("q", "").toLowerCase(Locale.ROOT);
			Set<String> items = new LinkedHashSet<>();
			try (Stream<Path> feeds = Files.list(s.data.resolve("feeds"))) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder parser = factory.newDocumentBuilder();
				for (Path feed : (Iterable<Path>) feeds.sorted()::iterator) {
					NodeList dicts = parser.parse(feed.toFile()).getElementsByTagName("dict");
					for (int i = 0; i < dicts.getLength(); i++) {
						Element dict = (Element) dicts.item(i);
						if ("array".equals(dict.getParentNode().getNodeName())
								&& (value(dict, "title").contains(q) || value(dict, "description").contains(q))) items.add(xml(dict));
					}
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
			String plist = CommentsApi.plist("<key>items</key><array>" + String.join("", items) + "</array>");
			BackendServer.send(ex, 200, plist.replace("$base$", s.baseUrl()));
		});
	}

	/** The string after the key, in lower case ("" without the key). */
	static String value(Element dict, String key) {
		for (Node n = dict.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("key".equals(n.getNodeName()) && key.equals(n.getTextContent())) {
				Node v = n.getNextSibling();
				while (v != null && v.getNodeType() != Node.ELEMENT_NODE) v = v.getNextSibling();
				return v == null ? "" : v.getTextContent().toLowerCase(Locale.ROOT);
			}
		}
		return "";
	}

	/** The dictionary's keys and strings, as a property-list dictionary. */
	static String xml(Element dict) {
		StringBuilder b = new StringBuilder("<dict>");
		for (Node n = dict.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) continue;
			String text = n.getTextContent().replace("&", "&amp;").replace("<", "&lt;");
			b.append('<').append(n.getNodeName()).append('>').append(text).append("</").append(n.getNodeName()).append('>');
		}
		return b.append("</dict>").toString();
	}
}
