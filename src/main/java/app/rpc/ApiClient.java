/*
 * Sends one XML-RPC request per call() and returns the decoded result. call() serializes a
 * methodCall into a string, with the method name and one param/value pair per argument, and posts
 * it as UTF-8 over HttpURLConnection. It then pulls through the methodResponse and hands either
 * the first param's value or the fault struct to the codec. The codec set by setValueCodec both
 * writes each argument and reads the result, so it must be set before the first call.
 */
package app.rpc;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import app.xmlrpc.ValueHandler;
import rpc.XmlRpcException;
import rpc.ServerException;

/**
 * XML-RPC client for one URL: call() posts a methodCall and returns the value of the
 * methodResponse. The values are written and read by the codec set with setValueCodec.
 */
public class ApiClient {
    /**
     * Applied separately to connecting and to each read, not to the call as a whole.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final String url;
    /**
     * The constructor does not set this; while it is null, call() fails with a
     * NullPointerException that comes back wrapped in XmlRpcException.
     */
    private ValueHandler codec;

    public ApiClient(String url) {
        this.url = url;
    }

    public void setValueCodec(ValueHandler codec) {
        this.codec = codec;
    }

    /**
     * A <fault> is thrown as ServerException(faultCode, faultString). A connection, HTTP or parse
     * failure is thrown as XmlRpcException with that failure as its cause.
     */
    public Object call(String method, Object... params) throws XmlRpcException {
        HttpURLConnection connection = null;
        try {
            StringWriter body = new StringWriter();
            XmlSerializer writer = Xml.newSerializer();
            writer.setOutput(body);
            writer.startDocument("UTF-8", null);
            writer.startTag(null, "methodCall");
            writer.startTag(null, "methodName").text(method).endTag(null, "methodName");
            writer.startTag(null, "params");
            for (Object param : params) {
                writer.startTag(null, "param").startTag(null, "value");
                codec.writeValue(writer, param);
                writer.endTag(null, "value").endTag(null, "param");
            }
            writer.endTag(null, "params").endTag(null, "methodCall");
            writer.endDocument();

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 takes the IOException path and ends as XmlRpcException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP status " + connection.getResponseCode());
            }

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(connection.getInputStream(), "UTF-8");
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "methodResponse");
            parser.nextTag();
            if ("fault".equals(parser.getName())) {
                // Steps onto the fault's <value>, where readValue must start; a code that is not
                // an integer, or a fault that is not a map, ends as XmlRpcException through the
                // RuntimeException catch.
                parser.nextTag();
                Map<?, ?> fault = (Map<?, ?>) codec.readValue(parser);
                throw new ServerException(Integer.parseInt(String.valueOf(fault.get("faultCode"))),
                        String.valueOf(fault.get("faultString")));
            }
            parser.require(XmlPullParser.START_TAG, null, "params");
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "param");
            // Only the first param is read; any further ones are ignored.
            parser.nextTag();
            return codec.readValue(parser);
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            throw new XmlRpcException(e);
        } finally {
            // Runs on success and on every failure once the connection has been opened.
            if (connection != null) connection.disconnect();
        }
    }
}
