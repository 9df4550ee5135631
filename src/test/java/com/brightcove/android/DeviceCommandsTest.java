/*
 * Tests the device commands sent from view 0. TakePhoto and IsCameraAvailable run against a faked
 * camera feature, storage state and free space; GetPhoto goes through a gallery pick; GetLocation
 * runs against shadowed location providers. A command that needs another activity starts it and
 * answers only when that activity's result arrives, which the tests deliver with receiveResult
 * followed by settle.
 */
package com.brightcove.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 11 and 13: the camera and gallery commands, and GetLocation. */
@RunWith(KatamaTestRunner.class)
public class DeviceCommandsTest {

    /**
     * Sets the camera feature flag and the external storage state, and registers 262144 blocks for
     * external storage with pBlocks of them free and available.
     */
    AppDriver withCamera(boolean pCamera, String pStorageState, int pBlocks) {
        AppDriver d = new AppDriver();
        shadowOf(d.app.getPackageManager()).setSystemFeature("android.hardware.camera", pCamera);
        ShadowEnvironment.setExternalStorageState(pStorageState);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, pBlocks, pBlocks);
        return d;
    }

    /**
     * Reads the message of an error answer sent under the default error id.
     */
    String error(AppDriver d) throws Exception {
        return d.answer(0, "error").getJSONObject("result").getString("errorMessage");
    }

    @Test
    public void takesAPhotoIntoExternalStorage() throws Exception {
        AppDriver d = withCamera(true, Environment.MEDIA_MOUNTED, 1000);
        d.send(0, "IsCameraAvailable", "{}");
        assertTrue(d.answer(0, "ok").getBoolean("result"));

        d.send(0, "TakePhoto", "{}");
        Intent capture = shadowOf(d.app).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        // The capture intent names its output file, which must sit in DCIM/camera as IMG_ followed
        // by digits, with its folder already created.
        String path = ((Uri) capture.getParcelableExtra("output")).getPath();
        assertTrue(path.matches(".*/DCIM/camera/IMG_\\d+\\.jpg"));
        assertTrue(new File(path).getParentFile().isDirectory());
        // No answer is sent until the camera activity returns.
        assertNull(d.answer(0, "ok"));

        shadowOf(d.app).receiveResult(capture, Activity.RESULT_OK, null);
        AppDriver.settle();
        assertEquals(path, d.answer(0, "ok").getString("result"));
    }

    @Test
    public void givesThePhotoAsBase64InWorkshopMode() throws Exception {
        AppDriver d = withCamera(true, Environment.MEDIA_MOUNTED, 1000);
        // In workshop mode the answer is the image data itself instead of its path.
        d.app.getAppConfig().setProperty(AppConfig.WORKSHOP_MODE, true);
        d.send(0, "TakePhoto", "{}");
        Intent capture = shadowOf(d.app).getNextStartedActivity();
        // A 1600 by 1200 PNG is written to the output path before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra("output")).getPath())) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(d.app).receiveResult(capture, Activity.RESULT_OK, null);
        AppDriver.settle();

        String data = d.answer(0, "ok").getString("result");
        assertTrue(data.startsWith("data:image/jpg;base64,"));
        // The 22 characters of the data: prefix are cut off before decoding, and the image comes
        // back 400 wide, a quarter of the 1600 written.
        byte[] jpeg = Base64.decode(data.substring(22), Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(400, photo.getWidth());
    }

    @Test
    public void refusesAPhotoWithoutCameraOrStorage() throws Exception {
        AppDriver d = withCamera(false, Environment.MEDIA_MOUNTED, 1000);
        d.send(0, "TakePhoto", "{}");
        // Refusals are checked in turn: no camera, then unmounted storage, then too little free
        // space.
        assertEquals("Camera is not available.", error(d));

        d = withCamera(true, Environment.MEDIA_UNMOUNTED, 1000);
        d.send(0, "TakePhoto", "{}");
        assertEquals("Internal storage is not writable.", error(d));

        d = withCamera(true, Environment.MEDIA_MOUNTED, 1000);
        d.send(0, "TakePhoto", "{}");
        assertNotNull(shadowOf(d.app).getNextStartedActivity());
        // Dropping free blocks from 1000 to 5 makes the same command answer with the low-storage
        // message and start no activity.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 5, 5);
        d.send(0, "TakePhoto", "{}");
        assertEquals("Available internal storeage is low", error(d));
        assertNull(shadowOf(d.app).getNextStartedActivity());
    }

    @Test
    public void answersWithThePathOfTheImagePickedInTheGallery() throws Exception {
        AppDriver d = new AppDriver();
        d.send(0, "GetPhoto", "{}");
        Intent pick = shadowOf(d.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri image = Uri.parse("content://com.example.gallery/images/7");
        // The shadow resolver returns this one-row cursor for the picked URI; its data column
        // holds the file path the command answers with.
        shadowOf(d.app.getContentResolver()).setCursor(image, new BaseCursor() {
            @Override public int getCount() { return 1; }
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
            @Override public String getString(int column) { return "/sdcard/DCIM/picked.jpg"; }
            @Override public void close() { }
        });
        shadowOf(d.app).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        AppDriver.settle();
        assertEquals("/sdcard/DCIM/picked.jpg", d.answer(0, "ok").getString("result"));
    }

    @Test
    public void answersGetLocationAtTheNextFixOrRefusesWithLocationOff() throws Exception {
        AppDriver d = new AppDriver();
        LocationManager lm = (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
        // With both network and GPS off, the command answers at once with an error whose result is
        // a plain string.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        d.send(0, "GetLocation", "{}");
        assertEquals("Location services not enabled yet.", d.answer(0, "error").getString("result"));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        d.send(0, "GetLocation", "{}");
        // With GPS on, nothing is answered until a fix arrives; the fix's latitude and longitude
        // are then sent as a JSON object.
        assertNull(d.answer(0, "ok"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.5);
        fix.setLongitude(-71.25);
        shadowOf(lm).simulateLocation(fix);
        AppDriver.settle();
        assertEquals(42.5, d.answer(0, "ok").getJSONObject("result").getDouble("latitude"), 0);
        assertEquals(-71.25, d.answer(0, "ok").getJSONObject("result").getDouble("longitude"), 0);
    }
}
