package de.valmetix.domain.check.classes;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.checkout.FeedItem;

/**
 * The items of an RSS 2.0 status feed, newest first. Serializable, because StatusMessageWorker keeps
 * the notified items in rssfeed_status.ser. Each item's URL (link) is kept as its category, which
 * StatusAdapter opens on a tap; the link field is left to StatusMessageWorker, which writes the
 * project key into it. The id is the guid (else the link), the key that tells items apart.
 */
public class StatusFeed extends ArrayList<FeedItem> {
    private static final long serialVersionUID = 1L;

    public static StatusFeed parse(String xml) throws ParserConfigurationException, SAXException, IOException {
        StatusFeed feed = new StatusFeed();
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String link = text(item, "link");
            String guid = text(item, "guid");
            feed.add(new FeedItem(text(item, "title"), text(item, "author"), text(item, "pubDate"),
                    text(item, "description"), link, guid.isEmpty() ? link : guid));
        }
        Collections.sort(feed, new DateComparator());
        return feed;
    }

    /** The text of the item's first child element of that name, "" when there is none. */
    private static String text(Element item, String name) {
        for (Node node = item.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) return node.getTextContent().trim();
        }
        return "";
    }

    /** Newest first; items whose date cannot be read go last. */
    public static class DateComparator implements Comparator<FeedItem> {
        @Override
        public int compare(FeedItem a, FeedItem b) {
            Date dateA = dateOf(a), dateB = dateOf(b);
            if (dateA == null || dateB == null) return dateA == null ? (dateB == null ? 0 : 1) : -1;
            return dateB.compareTo(dateA);
        }

        private static Date dateOf(FeedItem item) {
            try {
                return item.getDate();
            } catch (ParseException e) {
                return null;
            }
        }
    }
}
