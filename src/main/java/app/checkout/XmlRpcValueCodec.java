/*
 * Converts Java values to and from XML-RPC value elements. writeValue emits only the typed content
 * of a value, leaving the enclosing value tags to the caller, and recurses into lists, arrays and
 * maps. readValue starts on a value start tag, reads the typed content and returns with the parser
 * on the matching value end tag. The array and struct branches rely on that position when they
 * step to the next element. Both directions share one date format that carries no time zone
 * offset.
 */
package app.checkout;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import app.xmlrpc.ValueHandler;
import app.xmlrpc.ValueWrapper;

class XmlRpcValueCodec implements ValueHandler
{
	/**
	 * Formats and parses in the default time zone, so 16 Dec 2013 08:30:00 is written as
	 * "20131216T08:30:00".
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");

	@Override
	public void writeValue(XmlSerializer writer, Object value) throws IOException
	{
		// A null writes nothing, so the caller's value element ends up empty and readValue reads
		// it back as an empty string.
		if (value == null) {
			// Ignore null values
			return;
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			// 32-bit signed integer value
			writer.startTag(null, "i4").text(value.toString()).endTag(null, "i4");
		} else if (value instanceof Long) {
			// 64-bit signed integer value
			writer.startTag(null, "i8").text(value.toString()).endTag(null, "i8");
		} else if (value instanceof Double || value instanceof Float) {
			// Floating point value
			writer.startTag(null, "double").text(value.toString()).endTag(null, "double");
		} else if (value instanceof Boolean) {
			// Boolean as <boolean>0</boolean> or <boolean>1</boolean>
			String sValue = ((Boolean)value).booleanValue() ? "1" : "0";
			writer.startTag(null, "boolean").text(sValue).endTag(null, "boolean");
		} else if (value instanceof String) {
			// Plain string value
			writer.startTag(null, "string").text(value.toString()).endTag(null, "string");
		} else if (value instanceof Date || value instanceof Calendar) {
			// Date as "yyyyMMdd'T'HH:mm:ss"
			Object date = value instanceof Calendar ? ((Calendar)value).getTime() : value;
			writer.startTag(null, "dateTime.iso8601").
					text(dateFormat.format(date)).
					endTag(null, "dateTime.iso8601");
		} else if (value instanceof List<?>) {
			// Lists are written as <array>
			writer.startTag(null, "array").startTag(null, "data");

			for (Object obj : (List<?>)value) {
				writer.startTag(null, "value");
				writeValue(writer, obj);
				writer.endTag(null, "value");
			}

			writer.endTag(null, "data").endTag(null, "array");
		} else if (value instanceof Object[]) {
			// Object arrays are written as <array>
			writer.startTag(null, "array").startTag(null, "data");

			Object[] arr = (Object[])value;
			for (int i = 0; i < arr.length; i++) {
				Object obj = arr[i];
				writer.startTag(null, "value");
				writeValue(writer, obj);
				writer.endTag(null, "value");
			}

			writer.endTag(null, "data").endTag(null, "array");
		} else if (value instanceof Map<?,?>) {
			// Maps are written as <struct> with string keys
			final Map<?,?> map = (Map<?,?>)value;
			writer.startTag(null, "struct");

			Set<?> keys = map.entrySet();
			for (Iterator<?> iter = keys.iterator(); iter.hasNext(); ) {
				Map.Entry<?, ?> el = (Map.Entry<?, ?>) iter.next();
				// Keys are cast to String, so a map with other key types throws
				// ClassCastException.
				String key = (String)el.getKey();
				Object val = el.getValue();
				writer.startTag(null, "member");
				writer.startTag(null, "name").text(key).endTag(null, "name");
				writer.startTag(null, "value");
				writeValue(writer, val);
				writer.endTag(null, "value");
				writer.endTag(null, "member");
			}

			writer.endTag(null, "struct");
		} else if (value instanceof ValueWrapper) {
			// Serialize the wrapped value
			writeValue(writer, ((ValueWrapper)value).getValue());
		} else {
			// Types not handled above are rejected rather than written as strings.
			throw new IOException("Cannot serialize " + value);
		}
	}

	@Override
	public Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.require(XmlPullParser.START_TAG, null, "value");
		if (parser.isEmptyElementTag()) {
			// Allow <value/> as empty string; step onto its end tag like the other values
			parser.next();
			return "";
		}

		boolean sv = true;
		String name = null;

		try {
			// nextTag throws when it meets non-whitespace text, which is how an untyped value such
			// as <value>abc</value> is detected; under XML-RPC such a value is a string.
			parser.nextTag();
			name = parser.getName();
			if (name.equals("value") && parser.getEventType() == XmlPullParser.END_TAG) {
				// Allow   <value></value> as empty string
				return "";
			}
		} catch (XmlPullParserException e) {
			// Not a tag: must be a string
			sv = false;
		}

		Object result = null;

		if (sv) {
			// Each scalar branch reads the element text with nextText, which leaves the parser on
			// the type's end tag. Numbers or dates that fail to parse are returned as the raw
			// string.
			if (name.equals("int") || name.equals("i4")) {
				final String s = parser.nextText();
				try {
					result = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					result = s; // Keep the data
				}
			} else if (name.equals("i8")) {
				final String s = parser.nextText();
				try {
					result = Long.parseLong(s);
				} catch (NumberFormatException e) {
					result = s; // Keep the data
				}
			} else if (name.equals("double")) {
				final String s = parser.nextText();
				try {
					result = Double.parseDouble(s);
				} catch (NumberFormatException e) {
					result = s; // Keep the data
				}
			} else if (name.equals("boolean")) {
				final String s = parser.nextText();
				// Any text other than "1", including "true", reads as false.
				result = s.equals("1") ? Boolean.TRUE : Boolean.FALSE;
			} else if (name.equals("string")) {
				result = parser.nextText();
			} else if (name.equals("dateTime.iso8601")) {
				final String s = parser.nextText();
				try {
					result = dateFormat.parseObject(s);
				} catch (ParseException e) {
					result = s;
				}
			} else if (name.equals("array")) {
				parser.nextTag(); // Skip "<data>"
				parser.require(XmlPullParser.START_TAG, null, "data");
				parser.nextTag();

				final List<Object> v = new ArrayList<Object>();
				// After each nested value the parser sits on its end tag, and nextTag then lands
				// on the next <value> or on </data>, whose name ends the loop. The result is an
				// Object[], not the List that writeValue also accepts.
				while (parser.getName().equals("value")) {
					v.add(readValue(parser));
					parser.nextTag();
				}
				result = v.toArray();

				parser.require(XmlPullParser.END_TAG, null, "data");
				parser.nextTag();
				parser.require(XmlPullParser.END_TAG, null, "array");
			} else if (name.equals("struct")) {
				parser.nextTag();

				final Map<String, Object> ht = new HashMap<String, Object>();
				// Inside a member, name and value may come in either order, and reaching </member>
				// ends the inner loop. Members missing either part are dropped, and a repeated
				// name keeps the last value.
				while (parser.getName().equals("member")) {
					String key = null;
					Object value = null;
					// Loop through key/value pairs while ignoring their order
					while (true) {
						parser.nextTag();
						final String elementName = parser.getName();
						if (elementName.equals("name")) {
							key = parser.nextText();
						} else if (elementName.equals("value")) {
							value = readValue(parser);
						} else {
							break;
						}
					}
					if (key != null && value != null) {
						ht.put(key, value);
					}
					parser.require(XmlPullParser.END_TAG, null, "member");
					parser.nextTag();
				}
				result = ht;

				parser.require(XmlPullParser.END_TAG, null, "struct");
			} else {
				throw new IOException("Cannot deserialize " + parser.getName());
			}
		} else {
			// No tag, return raw text
			result = parser.getText();
		}

		// Moves from the type's end tag, or from the untyped text, onto </value> so the caller can
		// continue from there.
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "value");

		return result;
	}
}
