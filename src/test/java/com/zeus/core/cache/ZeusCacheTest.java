/*
 * Checks that ZeusCache round-trips strings, booleans, ints and encrypted strings. It also checks
 * the defaults for missing or unparsable entries, that plain values sit in the simple_pref
 * SharedPreferences file under their own keys, and that saving an empty encrypted value deletes
 * its key.
 */
package com.zeus.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.zeus.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZeusCacheTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void valuesRoundTripAndEmptyEncryptedValueRemovesKey() {
        ZeusCache cache = ZeusCache.getInstance();
        cache.saveString("test_text", "hello");
        cache.saveBoolean("test_flag", true);
        cache.saveInt("test_number", -42);
        cache.saveString("test_not_number", "4x");
        cache.saveStringEncryption("test_secret", "s3cret");
        assertEquals("hello", cache.getString("test_text"));
        assertTrue(cache.getBoolean("test_flag"));
        assertFalse(cache.getBoolean("test_missing"));
        assertEquals(-42, cache.getInt("test_number"));
        // A missing int reads as 0, and so does a stored string that does not parse, such as 4x.
        assertEquals(0, cache.getInt("test_missing"));
        assertEquals(0, cache.getInt("test_not_number"));
        assertEquals("s3cret", cache.getStringEncryption("test_secret"));

        // Reading the preferences file directly shows the plain value stored as is under the same
        // key.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("simple_pref", Context.MODE_PRIVATE);
        assertEquals("hello", prefs.getString("test_text", null));
        assertTrue(prefs.contains("test_secret"));
        // An empty encrypted value removes the entry instead of storing it, so a later read gives
        // null.
        cache.saveStringEncryption("test_secret", "");
        assertFalse(prefs.contains("test_secret"));
        assertNull(cache.getStringEncryption("test_secret"));
    }
}
