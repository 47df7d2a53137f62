/*
 * Robolectric tests that drive the activity's location, share and voice upload calls, then check
 * the messages it reports and what they leave behind: files, started intents and Geocoder output.
 * sent and last, inherited from ActivityCase, read back those messages: sent gives every message
 * under an event name in order, and last gives the newest one or null. Places replaces Geocoder
 * lookups, so every Geocoder the activity creates returns one static list that a test sets before
 * it simulates a fix. The private UpLoadVoice is reached by reflection, and the voice test chains
 * upload into download through the MD5 that upload reports.
 */
package com.lanriren.union;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering Places here applies it to every test in the class, so each Geocoder the activity
 * builds during a test answers from the same list.
 */
@Config(shadows = PluginFunctionTest.Places.class)
public class PluginFunctionTest extends ActivityCase {
    /** ShadowGeocoder's addresses belong to one Geocoder, and the SDK makes a new one for each fix. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * The list is static, so every Geocoder instance sees it. It starts empty and keeps
         * whatever list a test last put in it.
         */
        static List<Address> found = Collections.emptyList();

        /**
         * Latitude, longitude and max are all ignored, and the shared list comes back as it is, so
         * a test sets exactly the addresses that a fix resolves to.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return found;
        }
    }

    /**
     * Builds a GPS fix at fixed coordinates. Only the elapsed-realtime stamp differs between
     * calls, so two fixes can be told apart in time.
     */
    private static Location fix(long seconds) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.6);
        location.setLongitude(104.1);
        // Seconds become nanoseconds in long arithmetic, so fix(100) gives 100,000,000,000 ns with
        // no int overflow.
        location.setElapsedRealtimeNanos(seconds * 1000000000L);
        return location;
    }

    @Test
    public void locationFixSendsProvinceAndCity() {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("四川省");
        address.setLocality("成都市");
        Places.found = Collections.singletonList(address);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The fix reaches the activity's listener through the shadow LocationManager, and idle()
        // then runs the work that was posted. The reported text is the admin area followed
        // directly by the locality.
        shadowOf(manager).simulateLocation(fix(100));
        idle();
        assertEquals(Arrays.asList("四川省成都市"), sent("SocialGetLocationSuccess"));

        // After UnregisterLocationListener a later fix must add no message, so the count stays at
        // the single one from the first fix.
        activity.UnregisterLocationListener();
        shadowOf(manager).simulateLocation(fix(200));
        idle();
        assertEquals(1, sent("SocialGetLocationSuccess").size());
    }

    @Test
    public void shareConfigIsTheRole() throws Exception {
        activity.GetShareConfig("u1", 7, "hero", 30, 99, "east");
        // The newest ShareGetConfigSuccess message is a JSON object that holds each argument under
        // its own key. The int arguments are read back as strings.
        JSONObject config = new JSONObject(last("ShareGetConfigSuccess"));
        assertEquals("u1", config.getString("uid"));
        assertEquals("7", config.getString("roleId"));
        assertEquals("hero", config.getString("roleName"));
        assertEquals("30", config.getString("roleLevel"));
        assertEquals("99", config.getString("serverId"));
        assertEquals("east", config.getString("serverName"));
    }

    /**
     * Writes an 80×60 blank ARGB PNG into the cache dir. Every call overwrites the same shot.png,
     * and PNG compression ignores the quality value of 100.
     */
    private File shot() throws Exception {
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertPng(String path) throws Exception {
        // Arrays.copyOf pads with zeros when the file is shorter than 8 bytes, so a short or empty
        // file fails the comparison instead of throwing.
        byte[] head = Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), 8);
        // These are the 8-byte PNG signature bytes, so the check passes only if the saved file
        // really starts as a PNG.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, head);
    }

    @Test
    public void combineSharePicWritesPng() throws Exception {
        String shot = shot().getPath();
        String save = new File(activity.getCacheDir(), "share.png").getPath();
        String save2 = new File(activity.getCacheDir(), "share2.png").getPath();
        // Both picture builders get the same screenshot for both images. Each success message
        // carries the save path, and the messages arrive in call order.
        activity.CombineSharePic("win", save, shot, shot, 1200, "hero");
        activity.CombineSharePic2("rank", save2, shot, shot, 3, "hero");
        assertEquals(Arrays.asList(save, save2), sent("ShareCombinePicSuccess"));
        assertPng(save);
        assertPng(save2);

        // The second image path does not exist, so the call reports ShareCombinePicFail. The
        // success count stays at 2, which shows a failed combine adds no success message.
        activity.CombineSharePic("win", save, shot, shot + ".missing", 1, "hero");
        assertNotNull(last("ShareCombinePicFail"));
        assertEquals(2, sent("ShareCombinePicSuccess").size());
    }

    @Test
    public void shareGoesToInstalledApp() throws Exception {
        String image = shot().getPath();
        activity.SharePhotoToSupportList(image, "come play", "u1", 7, "hero", 99, "scene", "win", "pvp");
        assertEquals(1, sent("ShareFail").size());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.share.app";
        info.activityInfo.name = "com.share.app.Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), info);
        assertEquals(Arrays.asList("com.share.app"), activity.GetShareSupportList());
        activity.SharePhotoToSupportList(image, "come play", "u1", 7, "hero", 99, "scene", "win", "pvp");
        assertEquals(1, sent("ShareSuccess").size());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("com.share.app", started.getPackage());
        assertEquals(Uri.fromFile(new File(image)), started.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("come play", started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void uploadedVoiceDownloadsByItsMd5() throws Exception {
        // The PCM sits at external storage Android/data/<package>/voice/wavaudio.pcm, the same
        // path that VoiceTest expects StartVoiceMessage to set as asr_audio_path.
        File pcm = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + activity.getPackageName() + "/voice/wavaudio.pcm");
        pcm.getParentFile().mkdirs();
        byte[] samples = new byte[16000];
        // i * 7 wraps when cast to byte, which gives a repeating non-silent pattern of 16000
        // bytes.
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (i * 7);
        }
        Files.write(pcm.toPath(), samples);
        // UpLoadVoice is not public, so it is reached by reflection. It writes wavaudio.mp3 next
        // to the PCM and reports that file's MD5.
        Method upload = MainActivity.class.getDeclaredMethod("UpLoadVoice", String.class, String.class, String.class, String.class);
        upload.setAccessible(true);
        upload.invoke(activity, "7", "99", "done", "failed");
        byte[] mp3 = Files.readAllBytes(new File(pcm.getParent(), "wavaudio.mp3").toPath());
        assertTrue(mp3.length > 0);
        // BigInteger(1, digest) keeps the value positive, and %032x pads it to 32 hex digits.
        // Without the padding, a digest whose first nibble is 0 would print shorter than the
        // reported code.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(mp3)));
        assertEquals(Arrays.asList("callback=done,vocode=" + md5), sent("UploadVoiceFinish"));

        File saved = new File(pcm.getParent(), "got/v.mp3");
        // The save path is relative and resolves under the voice directory. The downloaded bytes
        // must equal the uploaded MP3, and the message reports the full saved path.
        activity.DownLoadVoice("99", md5, "got/v.mp3", "loaded", "lost");
        assertArrayEquals(mp3, Files.readAllBytes(saved.toPath()));
        assertEquals(Arrays.asList("callback=loaded,vcode=" + md5 + ",savePath=" + saved), sent("DownLoadVoiceFinish"));
        // An unknown code reports DownLoadVoiceError with the error callback name, and it leaves
        // no file behind at the requested path.
        activity.DownLoadVoice("99", "abc", "x.mp3", "loaded", "lost");
        assertTrue(last("DownLoadVoiceError").startsWith("callback=lost,vcode=abc,msg="));
        assertFalse(new File(pcm.getParent(), "x.mp3").exists());

        // With the PCM gone, upload reports UploadVoiceError and adds no second UploadVoiceFinish.
        pcm.delete();
        upload.invoke(activity, "7", "99", "done", "failed");
        assertTrue(last("UploadVoiceError").startsWith("callback=failed,msg="));
        assertEquals(1, sent("UploadVoiceFinish").size());
    }
}
