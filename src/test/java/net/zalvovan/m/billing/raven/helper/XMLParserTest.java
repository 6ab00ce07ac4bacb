/*
 * Checks that XMLParser turns a small XML reply into an element tree whose search finds tags at
 * any depth.
 */
package net.zalvovan.m.billing.raven.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {
    @Test
    public void parseBuildsTreeAndSearchFindsNestedTags() throws Exception {
        XMLParser.Element root = new XMLParser().parse(
                "<response><code>0</code><item><name>Gem</name></item></response>");
        assertEquals("response", root.getKey());
        // Two direct children: code and item.
        assertEquals(2, root.getItemSize());
        // Search ignores case, so CODE finds code.
        assertEquals("0", root.search("CODE").getValue());
        assertEquals("Gem", root.search("name").getValue());
        // For an element with children, the value is its child's tag name.
        assertEquals("name", root.search("item").getValue());
        assertNull(root.search("missing"));
    }
}
