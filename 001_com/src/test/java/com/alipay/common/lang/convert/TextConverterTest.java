/*
 * Exercises the text converters: Text2TimeConverter turns duration text with a unit suffix into
 * milliseconds of the requested type and rejects compound or unknown units, and
 * Text2ObjectConverter parses a boolean.
 */
package com.alipay.common.lang.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TextConverterTest {

    @Test
    public void convertsTextToTypes() {
        TextConverter time = new Text2TimeConverter();
        assertEquals(Long.valueOf(120000L), time.convert(Long.class, " 2m "));
        // The last factor is a long literal, so the product 3 × 24 × 3600 × 1000 = 259,200,000 is
        // computed as a long.
        assertEquals(Long.valueOf(3 * 24 * 3600 * 1000L), time.convert(Long.class, "3d"));
        // A bare number has no unit and comes back unchanged as 1500.
        assertEquals(Integer.valueOf(1500), time.convert(Integer.class, "1500"));
        // Asked for a String, the converter still yields milliseconds as text: 30 s gives "30000".
        assertEquals("30000", time.convert(String.class, "30s"));

        TextConverter text = new Text2ObjectConverter();
        assertEquals(Boolean.TRUE, text.convert(Boolean.class, "true"));
    }

    @Test
    public void badTimeExpressions() {
        TextConverter time = new Text2TimeConverter();
        // "2m5s" mixes two units and "w" is not an accepted unit, so each must throw a
        // RuntimeException.
        String[] bad = { "2m5s", "2w" };
        for (String text : bad) {
            try {
                time.convert(Long.class, text);
                fail(text);
            } catch (RuntimeException expected) {
            }
        }
    }
}
