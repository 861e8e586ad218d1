package app.xmlrpc;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes and reads one XML-RPC value. writeValue writes what goes inside <value>; readValue starts
 * on <value> and ends on </value>.
 */
public interface ValueHandler {
    void writeValue(XmlSerializer writer, Object value) throws IOException;

    Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException;
}
