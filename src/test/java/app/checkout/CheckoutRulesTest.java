/*
 * Runs under Robolectric, which supplies the pull parser behind android.util.Xml. removeDomain is
 * given a new Domain object with the same TLD and returns the listed entry it took out, or null
 * when nothing matched, leaving the list as it was.
 */
package app.checkout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import de.valmetix.domain.check.classes.Domain;

/**
 * Rules the shop and the API calls rest on: the domain list, the string split the forms use and
 * the XML-RPC values.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

    /**
     * Each call makes a new object with only the TLD set, so the second removal finds the listed
     * entry through a separate instance.
     */
    private static Domain domain(String tld) {
        Domain domain = new Domain();
        domain.setTld(tld);
        return domain;
    }

    @Test
    public void removingADomainThatIsNoLongerListedChangesNothing() {
        DomainList list = new DomainList();
        list.add(domain("de"));
        // No entry has TLD "com", so the list keeps its one entry.
        assertNull(list.removeDomain(domain("com")));
        assertEquals(1, list.size());
        assertEquals("de", list.removeDomain(domain("de")).getTld());
    }

    @Test
    public void splitKeepsOneEmptyFieldAfterATrailingDelimiter() {
        // The delimiter comes first and the text second. "a-" gives two fields, the second empty,
        // where String.split("-") would drop the trailing empty field and give only "a".
        assertArrayEquals(new String[]{"a", ""}, UiUtils.splitString("-", "a-"));
        assertArrayEquals(new String[]{"1990", "03", "07"}, UiUtils.splitString("-", "1990-03-07"));
    }

    @Test
    public void emptyValueElementsInArraysAndStructsReadAsEmptyStrings() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<value><struct><member><name>list</name><value><array><data>"
                + "<value/><value><i4>7</i4></value></data></array></value></member>"
                + "<member><name>note</name><value/></member></struct></value>"));
        // Moves the parser onto the outer value element, where readValue starts reading.
        parser.nextTag();
        java.util.Map<?, ?> struct = (java.util.Map<?, ?>) new XmlRpcValueCodec().readValue(parser);
        // The bare <value/> in the array reads as "" and the <i4> element reads as the Integer 7.
        assertArrayEquals(new Object[]{"", 7}, (Object[]) struct.get("list"));
        assertEquals("", struct.get("note"));
    }
}
