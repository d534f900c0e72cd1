/*
 * Drives the bridge's picture calls and the back key, then reads the last URL the activity loaded
 * into its WebView to see what the page was told. Calls that need a permission first ask for it,
 * and answerPermissions then delivers the answer the way Android's permission screen returns it,
 * as an activity result. A picture that arrives reaches the page as a JPEG data URL plus a size
 * scaled to cover the screen. A refusal or cancel makes the page hide its loading screen instead.
 * Every test gets a new activity and shadow from startApp.
 */
package com.zallarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

public class ImageJobsTest extends AppTest {
    /**
     * The page receives this whenever a request ends with no picture: a refused permission, no
     * camera app, or a cancelled pick or photo.
     */
    private static final String HIDE = "javascript:content.hideLoadingScreen(function() {} )";
    private static final String WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private MainActivity activity;
    private ShadowActivity app;
    /**
     * The bundled splash JPEG serves as the camera's photo, the gallery's file and the picture to
     * save; the gallery assertions expect it to be 64x48.
     */
    private byte[] jpeg;

    @Before
    public void startApp() throws Exception {
        activity = start();
        app = shadowOf(activity);
        jpeg = Files.readAllBytes(Paths.get("src/main/assets/zallarex/img/splash/bg.jpg"));
    }

    /** The page gets a picture of the given size scaled to cover the screen. */
    private void assertImageHandedTo(String callback, int width, int height) {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The larger ratio makes the picture cover both screen dimensions: a 64x48 picture on a
        // 480x800 screen gives max(7.5, 16.67), so 1067x800 is expected.
        float scale = Math.max(screen.widthPixels / (float) width, screen.heightPixels / (float) height);
        String url = lastUrl(activity);
        // The callback must get a JPEG data URL, with a space after the comma, followed by the
        // scaled width and height.
        assertTrue(url, url.startsWith("javascript:" + callback + "(\"data:image/jpeg;base64, /9j/"));
        assertTrue(url, url.endsWith("\", " + Math.round(width * scale) + ", " + Math.round(height * scale) + ")"));
    }

    /** Answers the pending permission request as Android does: as the result of its permission screen. */
    private void answerPermissions(int... results) {
        // The intent that the permission request started is needed so that receiveResult delivers
        // the answer to that request.
        Intent request = app.getNextStartedActivityForResult().intent;
        String[] asked = app.getLastRequestedPermission().requestedPermissions;
        webView(activity).loadUrl("about:blank"); // so that lastUrl shows only what the answer hands the page
        // The result lists the requested names with one result per name, in the same order.
        app.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void loaddefaultimageCoversScreen() {
        bridge(activity).loaddefaultimage("content.showImage");
        assertImageHandedTo("content.showImage", 64, 48);
    }

    @Test
    public void loadphotoAsksTakesPhotoAndCancels() throws Exception {
        bridge(activity).loadphoto("cb");
        // Taking a photo needs the camera and write storage, asked for together in this order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, WRITE_STORAGE},
                app.getLastRequestedPermission().requestedPermissions);
        answerPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("storage refused", HIDE, lastUrl(activity));

        bridge(activity).loadphoto("cb");
        // The shadow's granted set changes too, so permission checks made after the answer find
        // both held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, WRITE_STORAGE);
        answerPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        // With both permissions granted, nothing handles the capture intent yet, so the request
        // ends without a picture.
        assertEquals("no camera app", HIDE, lastUrl(activity));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // With a camera activity registered and the permissions already held, the next loadphoto
        // starts the capture directly with no new permission request.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        bridge(activity).loadphoto("cb");
        Intent capture = app.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo's target is a content URI under the app's provider authority, in a pictures
        // path ending in the file name.
        assertEquals("content://com.zallarex.provider/pictures/" + output.getLastPathSegment(), output.toString());
        // The camera app writes the photo where the provider's URI points; Robolectric's
        // MediaStore.Images.Media.getBitmap reads no file and gives a 100x100 picture instead.
        Files.write(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), jpeg);
        // The result carries no data, because the camera wrote to the output URI.
        app.receiveResult(capture, Activity.RESULT_OK, null);
        assertImageHandedTo("cb", 100, 100);

        bridge(activity).loadphoto("cb");
        // A cancelled photo ends the same way as a refusal.
        app.receiveResult(app.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(HIDE, lastUrl(activity));
    }

    @Test
    public void loadimageAsksPicksAndCancels() throws Exception {
        bridge(activity).loadimage("cb");
        // Picking from the gallery needs only read storage.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                app.getLastRequestedPermission().requestedPermissions);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(HIDE, lastUrl(activity));

        // The gallery: the picked picture's row names its file, or none on newer Android.
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        // The picked picture's file is written to the cache folder so that the path column can
        // point at real data.
        Files.write(picture.toPath(), jpeg);
        // The path sits in a one-element array so that the cursor below sees it when it is changed
        // to null later.
        String[] path = {picture.getPath()};
        Uri picked = Uri.parse("content://gallery/images/7");
        // The fake row is always present; only the DATA column exists, at index 0, and it returns
        // the current path.
        shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
            @Override public String getString(int column) { return path[0]; }
            @Override public void close() { }
        });
        bridge(activity).loadimage("cb");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        // Once permission is granted, the pick is started on the external images URI.
        Intent pick = app.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        app.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The picture is read from the file named by the row, so the page gets the splash JPEG's
        // own size.
        assertImageHandedTo("cb", 64, 48);

        bridge(activity).loadimage("cb");
        app.receiveResult(app.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(HIDE, lastUrl(activity));

        // With no path in the row, the picture must come from the content resolver's stream for
        // the picked URI; permission is already held, so the pick starts at once.
        path[0] = null;
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
        bridge(activity).loadimage("cb");
        app.receiveResult(app.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertImageHandedTo("cb", 64, 48);
    }

    @Test
    public void saveimageWritesPictureOrSaysWhy() throws Exception {
        String dataUrl = "data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.DEFAULT);
        bridge(activity).saveimage(dataUrl, "cb");
        // Without write permission, the callback is told to grant access and retry while the
        // permission request starts.
        assertEquals("javascript:cb(\"Please grant access and try again\")", lastUrl(activity));
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        // Granting through the answer starts no gallery; the last request is still write storage
        // alone.
        assertArrayEquals("the grant opens no gallery", new String[]{WRITE_STORAGE}, app.getLastRequestedPermission().requestedPermissions);
        bridge(activity).saveimage("", "cb");
        // An empty data URL cannot be decoded into a picture.
        assertEquals("javascript:cb(\"Unable to save image\")", lastUrl(activity));

        shadowOf(activity.getApplication()).grantPermissions(WRITE_STORAGE);
        // A Persian locale writes other digits, but the file name is matched below against \d,
        // which in Java accepts only ASCII digits.
        Locale.setDefault(new Locale("fa"));
        bridge(activity).saveimage(dataUrl, "cb");
        assertEquals("javascript:cb(\"Image saved\")", lastUrl(activity));
        // Saved pictures go to a Zallarex folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zallarex");
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The name is IMG_, fourteen digits and .jpg.
        assertTrue(saved[0].getName().matches("IMG_\\d{14}\\.jpg"));
        // The saved file holds exactly the bytes that were encoded into the data URL.
        assertArrayEquals(jpeg, Files.readAllBytes(saved[0].toPath()));

        for (File file : saved) file.delete();
        folder.delete();
        // An empty plain file now sits where the folder should be, so the next save cannot write
        // there and reports an error.
        Files.write(folder.toPath(), new byte[0]);
        bridge(activity).saveimage(dataUrl, "cb");
        assertEquals("javascript:cb(\"Error while saving image\")", lastUrl(activity));
    }

    @Test
    public void backKeyCallsPageBackButton() {
        // A full back press, down then up, is dispatched before the page's handler is checked.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:content.backButton()", lastUrl(activity));
    }
}
