// Stand-in for the FN SDK: the FN SDK is not to be had here. It loads this build's platform
// adapter and hands every call to it; invoke runs the SDK's own plug-in functions on the device.
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.platform.FNConfig;

import net.sourceforge.lame.Lame;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public class SsjjFNSDK {
    private static final String ADAPTER = "com.lanvelor.fnsdk.platform.FNAdapter4399Hezi";
    /** The SDK's own plug-in functions, which invoke runs. */
    private static final List<String> PLUGINS = Arrays.asList("fnchat_init", "tenloc_registerLocationListener",
            "tenloc_unregisterLocationListener", "loadShareConfig", "createShareImage", "uploadVoice",
            "downloadVoice", "pcmToMp3", "pcmToMp3Adv");
    /** The voice server is not here: uploaded voices are kept in this folder of the app, by vcode. */
    private static final String VOICE_STORE = "voices";
    private static SsjjFNSDK instance;
    private final SsjjFNAdapter adapter;
    private LocationManager locationManager;
    private LocationListener locationListener;

    private SsjjFNSDK(SsjjFNAdapter adapter) {
        this.adapter = adapter;
    }

    public static synchronized SsjjFNSDK getInstance() {
        if (instance == null) {
            try {
                java.lang.reflect.Constructor<?> constructor = Class.forName(ADAPTER).getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = new SsjjFNSDK((SsjjFNAdapter) constructor.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load the platform adapter " + ADAPTER, e);
            }
            // Init replaces the platform id and tag: the constructor's are the raw ones.
            SsjjFNLogManager.fnPlatId = FNConfig.fn_platformId;
            SsjjFNLogManager.fnPlatTag = FNConfig.fn_platformTag;
        }
        return instance;
    }

    public void init(Activity activity, SsjjFNInitListener listener) {
        adapter.init(activity, listener);
    }

    public void setUserListener(SsjjFNUserListener listener) {
        adapter.setUserListener(listener);
    }

    public void login(Activity activity) {
        adapter.login(activity);
    }

    public void logout(Activity activity) {
        adapter.logout(activity);
    }

    public void switchUser(Activity activity) {
        adapter.switchUser(activity);
    }

    public boolean isSurportFunc(String funcName) {
        return PLUGINS.contains(funcName) || adapter.isSurportFunc(funcName);
    }

    public void logLoginFinish(String uid) {
        adapter.logLoginFinish(uid);
    }

    public void logSelectServer(String roleLevel, String userName, String serverId) {
        adapter.logSelectServer(roleLevel, userName, serverId);
    }

    public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {
        adapter.logCreateRole(roleId, roleName, serverId, serverName);
    }

    public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        adapter.logEnterGame(roleId, roleName, roleLevel, serverId, serverName);
    }

    public void logRoleLevel(String roleLevel, String serverId) {
        adapter.logRoleLevel(roleLevel, serverId);
    }

    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {
        adapter.checkAndUpdateVersion(activity, listener);
    }

    public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {
        adapter.showPlatformExitDialog(listener);
    }

    public void exit(SsjjFNExitListener listener) {
        adapter.exit(listener);
    }

    public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener) {
        adapter.pay(activity, product, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    /** The adapter has nothing to take a new intent. */
    public void onNewIntent(Intent intent) {
    }

    public void onStart() {
        adapter.onStart();
    }

    public void onRestart() {
        adapter.onRestart();
    }

    public void onResume() {
        adapter.onResume();
    }

    public void onPause() {
        adapter.onPause();
    }

    public void onStop() {
        adapter.onStop();
    }

    public void onDestroy() {
        adapter.onDestroy();
    }

    /** Runs one of the SDK's plug-in functions; code 0 is success. */
    public void invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener) {
        LogUtil.i("invoke " + funcName);
        SsjjFNParams data = new SsjjFNParams();
        if ("fnchat_init".equals(funcName)) {
            listener.onCallback(0, "", data);
        } else if ("tenloc_registerLocationListener".equals(funcName)) {
            registerLocationListener(activity, params, listener);
        } else if ("tenloc_unregisterLocationListener".equals(funcName)) {
            if (locationListener == null) {
                listener.onCallback(1, "no location listener registered", data);
            } else {
                locationManager.removeUpdates(locationListener);
                locationListener = null;
                listener.onCallback(0, "", data);
            }
        } else if ("loadShareConfig".equals(funcName)) {
            // The share-config server is not here: the config is the request itself.
            listener.onCallback(0, new JSONObject(params).toString(), data);
        } else if ("createShareImage".equals(funcName)) {
            createShareImage(params, listener);
        } else if ("uploadVoice".equals(funcName)) {
            // A voice is known by the MD5 of its file.
            try {
                byte[] voice = read(new File(params.get("voicePath")));
                String vcode = md5(voice);
                write(new File(activity.getDir(VOICE_STORE, Context.MODE_PRIVATE), vcode), voice, voice.length);
                data.add("vcode", vcode);
                listener.onCallback(0, "", data);
            } catch (IOException e) {
                listener.onCallback(1, "cannot upload voice: " + e.getMessage(), data);
            }
        } else if ("downloadVoice".equals(funcName)) {
            String vcode = params.get("vcode");
            File save = new File(params.get("savePath"));
            try {
                byte[] voice = read(new File(activity.getDir(VOICE_STORE, Context.MODE_PRIVATE), vcode));
                save.getParentFile().mkdirs();
                write(save, voice, voice.length);
                data.add("vcode", vcode);
                data.add("savePath", save.getPath());
                listener.onCallback(0, "", data);
            } catch (IOException e) {
                listener.onCallback(1, "cannot download voice " + vcode + ": " + e.getMessage(), data);
            }
        } else if ("pcmToMp3".equals(funcName) || "pcmToMp3Adv".equals(funcName)) {
            pcmToMp3("pcmToMp3Adv".equals(funcName), params, listener);
        } else {
            listener.onCallback(1, "unknown function: " + funcName, data);
        }
    }

    private void registerLocationListener(final Activity activity, SsjjFNParams params, final SsjjFNListener listener) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                SsjjFNParams data = new SsjjFNParams();
                try {
                    List<Address> addresses = new Geocoder(activity).getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    if (addresses == null || addresses.isEmpty()) {
                        listener.onCallback(1, "no address for this location", data);
                        return;
                    }
                    Address address = addresses.get(0);
                    data.add("latitude", String.valueOf(location.getLatitude()));
                    data.add("longitude", String.valueOf(location.getLongitude()));
                    data.add("altitude", String.valueOf(location.getAltitude()));
                    data.add("accuracy", String.valueOf(location.getAccuracy()));
                    data.add("nation", address.getCountryName());
                    data.add("province", address.getAdminArea());
                    data.add("city", address.getLocality());
                    data.add("district", address.getSubLocality());
                    data.add("town", address.getSubAdminArea());
                    data.add("village", address.getPremises());
                    data.add("street", address.getThoroughfare());
                    data.add("streetNo", address.getSubThoroughfare());
                    listener.onCallback(0, "", data);
                } catch (IOException e) {
                    listener.onCallback(1, "geocoder failed: " + e.getMessage(), data);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                Long.parseLong(params.get("interval")), 0, locationListener, Looper.getMainLooper());
    }

    /** Draws the head over the shot's top-left corner, and the score (or rank) and the name below it. */
    private void createShareImage(SsjjFNParams params, SsjjFNListener listener) {
        SsjjFNParams data = new SsjjFNParams();
        String shotPath = params.get("shot");
        Bitmap shot = new File(shotPath).isFile() ? BitmapFactory.decodeFile(shotPath) : null;
        if (shot == null) {
            listener.onCallback(1, "cannot read shot " + shotPath, data);
            return;
        }
        Bitmap image = shot.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(image);
        int side = image.getWidth() / 4;
        Bitmap head = BitmapFactory.decodeFile(params.get("head"));
        if (head != null) {
            canvas.drawBitmap(head, null, new Rect(0, 0, side, side), null);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(12, side / 4));
        String score = params.containsKey("score") ? params.get("score") : params.get("rank");
        canvas.drawText(score, 0, side + paint.getTextSize(), paint);
        canvas.drawText(params.get("name"), 0, side + 2 * paint.getTextSize(), paint);
        String savePath = params.get("savePath");
        try {
            OutputStream out = new FileOutputStream(savePath);
            try {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            listener.onCallback(1, "cannot write " + savePath + ": " + e.getMessage(), data);
            return;
        }
        data.add("savePath", savePath);
        listener.onCallback(0, "", data);
    }

    /**
     * Encodes a 16-bit little-endian PCM file, two channels interleaved, into an MP3 through LAME.
     * Without the advanced settings, LAME chooses the bitrate, and the channel mode is joint stereo.
     */
    private static void pcmToMp3(boolean advanced, SsjjFNParams params, SsjjFNListener listener) {
        SsjjFNParams data = new SsjjFNParams();
        String outputPath = params.get("outputPath");
        try {
            byte[] pcm = read(new File(params.get("voicePath")));
            int channels = Integer.parseInt(params.get("channelCount"));
            int samples = pcm.length / 2 / channels;
            short[] left = new short[samples];
            short[] right = new short[samples];
            for (int i = 0; i < samples; i++) {
                left[i] = sample(pcm, i * channels);
                right[i] = sample(pcm, (i + 1) * channels - 1);
            }
            Lame.initializeEncoder(Integer.parseInt(params.get("sampleRate")), channels, 0,
                    advanced ? Integer.parseInt(params.get("mode")) : 1,
                    advanced ? Integer.parseInt(params.get("brate")) : 0, 0,
                    advanced ? Integer.parseInt(params.get("quality")) : 3, 0);
            byte[] mp3 = new byte[8 * samples + 7200];
            int length;
            try {
                length = Lame.encodeBuffer(left, right, samples, mp3, mp3.length);
            } finally {
                Lame.closeEncoder();
            }
            if (length < 0) {
                listener.onCallback(1, "encoder failed with " + length, data);
                return;
            }
            write(new File(outputPath), mp3, length);
        } catch (IOException | RuntimeException e) {
            listener.onCallback(1, "cannot encode " + outputPath + ": " + e, data);
            return;
        }
        data.add("outputPath", outputPath);
        listener.onCallback(0, "", data);
    }

    private static short sample(byte[] pcm, int index) {
        return (short) (pcm[2 * index] & 0xff | pcm[2 * index + 1] << 8);
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            new DataInputStream(in).readFully(bytes);
            return bytes;
        } finally {
            in.close();
        }
    }

    private static void write(File file, byte[] bytes, int length) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes, 0, length);
        } finally {
            out.close();
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
