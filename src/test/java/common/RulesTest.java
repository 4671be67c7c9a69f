package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.exam.invigilate.start.StartActivity;

import org.junit.Test;

import java.util.Hashtable;
import java.util.TimeZone;

import entity.Version;
import time.TimeUtil;

/** Rules the jobs rest on: time differences, STS expiry, URL parameters, version comparison. */
public class RulesTest {

    @Test
    public void timeDifferenceInSecondsOrMinValue() {
        assertEquals(600L, TimeUtil.diff("1000", "1600"));
        assertEquals(-600L, TimeUtil.diff("1600", "1000"));
        assertEquals(Long.MIN_VALUE, TimeUtil.diff("1000", null));
        assertEquals(Long.MIN_VALUE, TimeUtil.diff("", "1000"));
        assertEquals(Long.MIN_VALUE, TimeUtil.diff("1000", "soon"));
    }

    @Test
    public void stsExpiryIsReadAsUtcEpochSeconds() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            assertEquals("1797465600", StartActivity.parseUtcTime("2026-12-17T00:00:00Z"));
            assertNull(StartActivity.parseUtcTime("2026-12-17 00:00:00"));
            assertNull(StartActivity.parseUtcTime(null));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void urlParametersOrNull() {
        Hashtable<String, String> params = UrlParser.parseParams("http://h/purehtml/assignApp?subId=S1%201&sessionId=&x");
        assertEquals("S1 1", params.get("subId"));
        assertEquals("", params.get("sessionId"));
        assertEquals("", params.get("x"));
        assertNull(UrlParser.parseParams("http://h/purehtml/assignApp"));
        assertNull(UrlParser.parseParams("http://h/a b?subId=1"));
        assertNull(UrlParser.parseParams(null));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertTrue(new Version("1.10").isNewerThan(new Version("1.9")));
        assertTrue(new Version("2").isNewerThan(new Version("1.9.9")));
        assertTrue(new Version("1.0.1").isNewerThan(new Version("1")));
        assertFalse(new Version("1.0").isNewerThan(new Version("1")));
        assertFalse(new Version("1.9").isNewerThan(new Version("1.10")));
        assertFalse(new Version("1.a").valid);
        assertFalse(new Version("").valid);
        assertFalse(new Version(null).valid);
        assertFalse(new Version("2").isNewerThan(new Version("x")));
    }
}
