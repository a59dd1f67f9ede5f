/*
 * Unit checks for the app's helpers and widgets under Robolectric; each test feeds known inputs
 * and compares exact outputs. They cover relative-time and duration formatting, the extra-string
 * codec, cookie filtering, object and list storage in SharedPrefs, and network type checks. They
 * also cover parcelling of an upload result, float keyframe interpolation, word-wrap layout and
 * the order of styleable attribute ids. Where a library keeps state in package-private members,
 * the reflection helpers at the end reach it. The date test changes the default time zone, which
 * is global state, and restores it in a finally block.
 */
package com.zenvetia.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.view.View;
import android.view.View.MeasureSpec;

import com.common.design.DesignResources;
import com.google.gson.Gson;
import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.zenvetia.doctor.bean.ImageUploadResult;
import com.zenvetia.doctor.ui.widget.WordWrapViewGroup;
import com.zenvetia.doctor.utils.CookieUtils;
import com.zenvetia.doctor.utils.DateUtils;
import com.zenvetia.doctor.utils.ExtraInfo;
import com.zenvetia.doctor.utils.ExtraStringCodec;
import com.zenvetia.doctor.utils.NetworkUtils;
import com.zenvetia.doctor.utils.SharedPrefs;
import com.zenvetia.doctor.utils.StringListStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    @Test
    public void dateUtilsRelativeTimesDurationsAndBlanks() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // DateUtils reads the phone's clock: a time zone sets "now" to 03:00 local, on Jan 3 or later.
            long now = System.currentTimeMillis();
            // The UTC date of now, moved to Jan 3 in a year's first two days, so that yesterday
            // and the day before stay in the same year.
            LocalDate day = Instant.ofEpochMilli(now).atZone(ZoneOffset.UTC).toLocalDate();
            day = day.getDayOfYear() < 3 ? day.withDayOfYear(3) : day;
            // The offset is how far the zone must shift so that now reads as 03:00 on that date;
            // for example, 10:00 UTC on Mar 5 gives -7 hours. It stays within about two days, so
            // the int cast keeps it whole.
            long offset = day.atTime(3, 0).toInstant(ZoneOffset.UTC).toEpochMilli() - now;
            TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
            // Three hours before a local 03:00 is local midnight today.
            long midnight = now - 3 * HOUR;
            // Jan 1 00:00 local is that wall time read in UTC, minus the zone offset.
            long newYear = day.withDayOfYear(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() - offset;

            // Under a minute reads as just now, and minutes and hours round down, so 2 h 59 min
            // still shows 2 hours.
            assertEquals("刚刚", DateUtils.formatRelativeTime(now - 59 * 1000));
            assertEquals("59分钟前", DateUtils.formatRelativeTime(now - 59 * MINUTE - 30 * 1000));
            assertEquals("2小时前", DateUtils.formatRelativeTime(now - 3 * HOUR + MINUTE));
            // Exactly midnight still counts as today and shows in hours; one millisecond earlier
            // is yesterday, shown with its clock time.
            assertEquals("3小时前", DateUtils.formatRelativeTime(midnight));
            assertEquals("昨天 23:59", DateUtils.formatRelativeTime(midnight - 1));
            assertEquals("昨天 00:00", DateUtils.formatRelativeTime(midnight - 24 * HOUR));
            // Dates before yesterday in this year use a two-digit year.
            assertEquals(day.minusDays(2).format(DateTimeFormatter.ofPattern("yy.MM.dd")),
                    DateUtils.formatRelativeTime(midnight - 24 * HOUR - 1));
            assertEquals(String.format("%02d.01.01", day.getYear() % 100), DateUtils.formatRelativeTime(newYear));
            // Dates in an earlier year show the full four-digit year.
            assertEquals((day.getYear() - 1) + ".12.31", DateUtils.formatRelativeTime(newYear - 1));
        } finally {
            // Restored so that other tests see the real zone.
            TimeZone.setDefault(zone);
        }

        // Durations are in seconds: under an hour as mm:ss, otherwise hh:mm:ss. For example, 3725
        // is 1 h 2 min 5 s, and 360000, a full 100 hours, is capped at 99:59:59.
        assertEquals("00:00", DateUtils.formatDuration(0));
        assertEquals("00:59", DateUtils.formatDuration(59));
        assertEquals("59:59", DateUtils.formatDuration(3599));
        assertEquals("01:02:05", DateUtils.formatDuration(3725));
        assertEquals("99:59:59", DateUtils.formatDuration(359999));
        assertEquals("99:59:59", DateUtils.formatDuration(360000));

        // Null, whitespace only and the literal text NULL all count as blank.
        assertTrue(DateUtils.isBlank(null));
        assertTrue(DateUtils.isBlank(" \t\r\n"));
        assertTrue(DateUtils.isBlank("NULL"));
        assertFalse(DateUtils.isBlank(" a "));
    }

    @Test
    public void extraStringCodecRoundTripAndNullCases() {
        long before = System.currentTimeMillis();
        // Encoding stamps the current time, so the decoded time lies between the two clock reads.
        ExtraInfo info = ExtraStringCodec.decode(ExtraStringCodec.encode("1000", "12"));
        assertEquals("1000", info.getMessageType());
        assertEquals("12", info.getBody());
        assertTrue(info.getTime() >= before && info.getTime() <= System.currentTimeMillis());

        ExtraInfo noBody = ExtraStringCodec.decode("0_0$$-_-##1001$$-_-##1500");
        assertEquals(1500L, (long) noBody.getTime());
        // A string without a body field decodes with a null body and takes time 1500 from its last
        // field.
        assertNull(noBody.getBody());

        // Input the codec cannot parse gives null rather than a partial result, and a body
        // containing the field separator makes the round trip give null too.
        assertNull(ExtraStringCodec.decode(null));
        assertNull(ExtraStringCodec.decode("hello"));
        assertNull(ExtraStringCodec.decode("1_0$$-_-##1000$$-_-##1500$$-_-##12"));
        assertNull(ExtraStringCodec.decode(ExtraStringCodec.encode("text", "a$$-_-##b")));
    }

    @Test
    public void cookieUtilsKeepsSessionAndDomain() {
        // Only JSESSIONID and Domain are kept, joined by "; " in input order; Path, HttpOnly and
        // other cookies are dropped.
        assertEquals("JSESSIONID=ab12; Domain=.hospital.example",
                CookieUtils.extractCookies("JSESSIONID=ab12; Path=/; Domain=.hospital.example; HttpOnly"));
        assertEquals("JSESSIONID=ab12", CookieUtils.extractCookies("lang=zh; JSESSIONID=ab12; Path=/; HttpOnly"));
        // Without JSESSIONID the result is empty even when a Domain is present, and null input
        // also gives an empty string.
        assertEquals("", CookieUtils.extractCookies("lang=zh; Path=/; Domain=.hospital.example"));
        assertEquals("", CookieUtils.extractCookies(null));
    }

    @Test
    public void sharedPrefsStoresObjectsAndStringListsAppend() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, Integer> counts = new HashMap<>();
        counts.put("101", 3);
        assertTrue(SharedPrefs.putObject(context, "counts", counts));
        assertEquals(counts, SharedPrefs.getObject(context, "counts"));
        // A value it cannot store makes putObject return false and leaves the previous value in
        // place.
        assertFalse(SharedPrefs.putObject(context, "counts", new Object()));
        assertEquals(counts, SharedPrefs.getObject(context, "counts"));
        // Storing null succeeds and reads back as null.
        assertTrue(SharedPrefs.putObject(context, "counts", null));
        assertNull(SharedPrefs.getObject(context, "counts"));

        // Appending keeps order and duplicates, and the list is stored under the key itself, so
        // getObject reads it back.
        StringListStore.appendToStringList(context, "13800138001", "{\"text\":\"您好\"}");
        StringListStore.appendToStringList(context, "13800138001", "{\"text\":\"请描述症状\"}");
        StringListStore.appendToStringList(context, "13800138001", "{\"text\":\"您好\"}");
        assertEquals(Arrays.asList("{\"text\":\"您好\"}", "{\"text\":\"请描述症状\"}", "{\"text\":\"您好\"}"),
                SharedPrefs.getObject(context, "13800138001"));
    }

    @Test
    public void networkUtilsTellsUsableNetworks() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only a connected active network reports its type; a disconnected network or none at all
        // gives -1.
        assertEquals(ConnectivityManager.TYPE_WIFI, NetworkUtils.getNetworkType(context));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(-1, NetworkUtils.getNetworkType(context));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(-1, NetworkUtils.getNetworkType(context));

        // Mobile counts as usable; ethernet and -1 do not.
        assertTrue(NetworkUtils.isValidNetworkType(ConnectivityManager.TYPE_MOBILE));
        assertFalse(NetworkUtils.isValidNetworkType(ConnectivityManager.TYPE_ETHERNET));
        assertFalse(NetworkUtils.isValidNetworkType(-1));
    }

    @Test
    public void imageUploadResultSurvivesParcel() {
        ImageUploadResult result = new ImageUploadResult();
        result.setStatus(ImageUploadResult.RESULT_ERROR);
        result.setMessageId("m-7");
        result.setSrcPath("/sdcard/DCIM/a.jpg");
        result.setOutPath("/cache/a.jpg");
        result.setObjectKey("chat/a.jpg");
        result.setFileSize("20480");
        result.setImgHeight("480");
        result.setImgWidth("640");
        result.setImgFormat("jpg");
        result.setImgStyle("1");
        result.setImgDirection("2");
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before reading back.
        parcel.setDataPosition(0);
        ImageUploadResult back = ImageUploadResult.CREATOR.createFromParcel(parcel);
        // Comparing Gson's JSON of both objects checks every field without relying on equals.
        assertEquals(new Gson().toJson(result), new Gson().toJson(back));
    }

    @Test
    public void floatPropertyValuesAtFractionsAndCloneKeepsItsKeyframes() throws Exception {
        // Three values make keyframes at fractions 0, 0.5 and 1, interpolated linearly: 0.25 gives
        // 2.5 and 0.75 gives 7.5.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 5f, 10f);
        assertEquals(2.5f, valueAt(alpha, 0.25f), 0f);
        assertEquals(7.5f, valueAt(alpha, 0.75f), 0f);
        assertEquals(10f, valueAt(alpha, 1f), 0f);
        // Past 1 the last interval extends: 5 + (1.5 - 0.5) / 0.5 * 5 = 15.
        assertEquals(15f, valueAt(alpha, 1.5f), 0f);
        // One value is the end: the start is the first keyframe's, 0 until an animator sets it up.
        assertEquals(2.4f, valueAt(PropertyValuesHolder.ofFloat("scale", 4f), 0.6f), 1e-6f);

        PropertyValuesHolder copy = alpha.clone();
        assertEquals("alpha", copy.getPropertyName());
        // The list is the holder's live keyframe list, so this sets the original's end value to
        // 20, and 0.75 then gives 5 + 0.5 * 15 = 12.5.
        keyframes(alpha).get(2).setValue(20f);
        assertEquals(12.5f, valueAt(alpha, 0.75f), 0f);
        // The copy still gives 7.5, so clone copied the keyframes rather than sharing them.
        assertEquals(7.5f, valueAt(copy, 0.75f), 0f);
    }

    @Test
    public void wordWrapViewGroupWrapsToNewRow() {
        Context context = RuntimeEnvironment.getApplication();
        WordWrapViewGroup group = new WordWrapViewGroup(context);
        for (int i = 0; i < 3; i++) {
            View child = new View(context);
            child.setMinimumWidth(100);
            child.setMinimumHeight(40);
            group.addView(child);
        }
        // Exactly 320 wide with unbounded height, so the group picks its own height from its rows.
        group.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(300, group.getMeasuredWidth());
        // The height ends at the second row's bottom, 60 + 40 = 100.
        assertEquals(100, group.getMeasuredHeight());
        group.layout(0, 0, 300, 100);
        // Each child sits 10 in from its row's top and left with 20 between children, at 10 and
        // 130. A third child at 250 would reach 350, so it starts a second row 50 lower, at top
        // 60.
        assertBounds(group.getChildAt(0), 10, 10, 110, 50);
        assertBounds(group.getChildAt(1), 130, 10, 230, 50);
        assertBounds(group.getChildAt(2), 10, 60, 110, 100);
        // Measuring counts the rows the layout makes: three 90-wide children need two rows too.
        for (int i = 0; i < 3; i++) {
            group.getChildAt(i).setMinimumWidth(90);
        }
        group.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        group.layout(0, 0, group.getMeasuredWidth(), group.getMeasuredHeight());
        // Had measuring counted fewer rows than layout made, the last child would end below the
        // measured height.
        assertEquals(group.getMeasuredHeight(), group.getChildAt(2).getBottom());
    }

    @Test
    public void designResourcesIndexTheirSortedAttributes() throws Exception {
        int[] attrs = DesignResources.SmoothCheckBoxAttrs.SmoothCheckBox;
        // obtainStyledAttributes needs the ids ascending, and each index constant names one entry.
        Set<Integer> indices = new HashSet<>();
        Set<Integer> expected = new HashSet<>();
        for (int i = 0; i < attrs.length; i++) {
            // Strictly ascending, which also rules out duplicate ids.
            assertTrue(i == 0 || attrs[i - 1] < attrs[i]);
            expected.add(i);
        }
        for (Field field : DesignResources.SmoothCheckBoxAttrs.class.getFields()) {
            // Only int fields are index constants, so the int[] array itself is skipped.
            if (field.getType() == int.class) {
                indices.add(field.getInt(null));
            }
        }
        // Equal sets mean the indices cover 0 to length - 1, with none out of range.
        assertEquals(expected, indices);
    }

    private static void assertBounds(View view, int left, int top, int right, int bottom) {
        // Comparing lists reports all four edges at once when the check fails.
        assertEquals(Arrays.asList(left, top, right, bottom),
                Arrays.asList(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
    }

    /** PropertyValuesHolder computes and keeps a value through package-private members only. */
    private static float valueAt(PropertyValuesHolder holder, float fraction) throws Exception {
        Method calculate = PropertyValuesHolder.class.getDeclaredMethod("calculateValue", float.class);
        Method value = PropertyValuesHolder.class.getDeclaredMethod("getAnimatedValue");
        calculate.setAccessible(true);
        value.setAccessible(true);
        // calculateValue stores its result in the holder, and getAnimatedValue then reads it.
        calculate.invoke(holder, fraction);
        return (Float) value.invoke(holder);
    }

    @SuppressWarnings("unchecked")
    private static List<Keyframe> keyframes(PropertyValuesHolder holder) throws Exception {
        Field set = PropertyValuesHolder.class.getDeclaredField("mKeyframeSet");
        set.setAccessible(true);
        Object keyframeSet = set.get(holder);
        // The float set's parent, the library's package-private KeyframeSet, holds the keyframes.
        Field keyframes = keyframeSet.getClass().getSuperclass().getDeclaredField("mKeyframes");
        keyframes.setAccessible(true);
        // The returned list is the holder's own, so edits through it change the holder's values.
        return (List<Keyframe>) keyframes.get(keyframeSet);
    }
}
