/*
 * Robolectric tests of the photo features: choosing images in ImageSelectionActivity, zooming one
 * in ImageZoomActivity, taking pictures with the camera and deleting old photos. Before each test
 * the in-memory image store is registered under the MediaStore authority and a camera activity
 * answering ACTION_IMAGE_CAPTURE is added, so the app finds both. Test images are inserted with a
 * chosen age in days, and results are read back from the store or from the javascript: call sent
 * to the page.
 */
package com.aldazo.mtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldazo.mtt.activity.ImageSelectionActivity;
import com.aldazo.mtt.activity.ImageZoomActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PhotoTest extends AppHost {
    private MediaStoreStandIn mediaStore;
    private ContentResolver resolver;

    @Before
    public void deviceMediaStoreAndCamera() throws Exception {
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
        // The camera needs both a declared activity and an intent filter with CATEGORY_DEFAULT,
        // since implicit intents only resolve to activities that declare that category.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    @Test
    public void openGalleryReturnsTheChosenImagesOfTheLast14Days() throws Exception {
        // Images older than the cut-off, like old.jpg at 20 days, are left out of the grid, which
        // leaves three.
        image("old.jpg", "DCIM/", 20, jpeg());
        image("a.jpg", "DCIM/", 3, jpeg());
        image("b.jpg", "DCIM/", 2, "BBB".getBytes());
        image("c.jpg", "DCIM/", 1, "CCC".getBytes());
        launch();
        android.openGallery("{\"callbackId\":\"g1\",\"maxCount\":2}");
        Intent chooser = nextStarted();
        ImageSelectionActivity picker = Robolectric.buildActivity(ImageSelectionActivity.class,
                chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        picker.findViewById(R.id.confirmButton).performClick();
        assertEquals("이미지를 최소 1개 이상 선택해주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // The grid lists newest first, c, b, a; with maxCount 2 the third click, on a.jpg, is
        // refused with a toast.
        for (int position = 0; position < 3; position++) {
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        assertEquals("최대 2개의 이미지만 선택할 수 있습니다.", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.confirmButton).performClick();
        answer(chooser, picker);
        // Each chosen image is sent as the Base64 of its stored bytes with its display name,
        // newest first: the CCC bytes, then the BBB bytes.
        assertEquals("javascript:callbackGallery('g1', [{\"base64\":\"Q0ND\",\"filename\":\"c.jpg\"},{\"base64\":\"QkJC\",\"filename\":\"b.jpg\"}])", js());
    }

    @Test
    public void longPressZoomsTheImageAndBackCloses() throws Exception {
        Uri photo = image("a.png", "DCIM/", 1, jpeg());
        launch();
        android.openGallery("{\"callbackId\":\"g1\"}");
        ImageSelectionActivity picker = Robolectric.buildActivity(ImageSelectionActivity.class,
                nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        // A long press opens the zoom screen with the image's content URI under imageUri.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Intent zoom = shadowOf(picker).getNextStartedActivity();
        assertEquals(photo, zoom.getParcelableExtra("imageUri", Uri.class));
        ImageZoomActivity zoomed = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get();
        ImageView image = zoomed.findViewById(R.id.zoomedImageView);
        // Polls up to 50 times 100 ms, idling the main looper each time, until the zoomed view has
        // a drawable; the stored bytes must be a real JPEG for that.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(image.getDrawable());
        zoomed.findViewById(R.id.backButton).performClick();
        assertTrue(zoomed.isFinishing());
    }

    @Test
    public void openCameraSavesThePhotoAndSendsIt() throws Exception {
        launch();
        Intent capture = takePhoto("{\"callbackId\":\"7\"}", Activity.RESULT_OK);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // The camera writes through a FileProvider URI, and after the result the app leaves
        // nothing in its files folder.
        assertEquals("com.aldazo.mtt.fileprovider", output.getAuthority());
        assertEquals(0, activity.getFilesDir().list().length);
        List<String> saved = savedPhotos("Pictures/MTT/");
        // savedPhotos gives URI, name pairs, so index 1 is the saved photo's name, which keeps the
        // capture file's name.
        assertEquals(List.of(output.getLastPathSegment()), saved.subList(1, 2));
        String base64 = Base64.getEncoder().encodeToString(Files.readAllBytes(mediaStore.file(Uri.parse(saved.get(0))).toPath()));
        // callbackId 7 goes unquoted, and without customer coordinates isWithinRange is 'false'.
        assertEquals("javascript:callbackCamera(7, [{base64: '" + base64 + "', filename: '" + saved.get(1) + "', isWithinRange: 'false'}])", js());

        // a cancelled camera frees the next openCamera,
        takePhoto("{\"callbackId\":\"8\"}", Activity.RESULT_CANCELED);
        // so do a photo that can't be saved and a latitude that isn't a number
        mediaStore.full = true;
        // With the store full the insert returns null, so saving fails, yet the camera must still
        // be free for the next call.
        takePhoto("{\"callbackId\":\"9\"}", Activity.RESULT_OK);
        android.openCamera("{\"callbackId\":\"10\",\"latitude\":\"abc\"}");
        android.openCamera("{\"callbackId\":\"11\"}");
        // callbackId 11 starts the capture activity again only if the cancelled, unsaved and
        // bad-latitude calls each released the camera.
        assertNotNull(nextStarted());
    }

    @Test
    public void openCameraWithCustomerLocationChecksTheTenKilometreRange() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        String customer = "{\"callbackId\":\"8\",\"latitude\":37.5665,\"longitude\":126.9780}";
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        // By fix()'s scale, 37.5845 is 0.018 degrees, about 2 km, from the customer at 37.5665, so
        // within range.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, LocationTest.fix(37.5845));
        takePhoto(customer, Activity.RESULT_OK);
        assertTrue(js().endsWith("isWithinRange: 'true'}])"));
        // 37.8365 is 0.27 degrees, about 30 km away, beyond ten kilometres.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, LocationTest.fix(37.8365));
        takePhoto(customer, Activity.RESULT_OK);
        assertTrue(js().endsWith("isWithinRange: 'false'}])"));
    }

    @Test
    public void deleteOldPhotosRemovesOnlyTheAppsOldPhotos() throws Exception {
        // Of these three, only old.jpg goes: the 13-day app photo stays, and so does the 15-day
        // image outside Pictures/MTT/.
        image("old.jpg", "Pictures/MTT/", 15, jpeg());
        image("new.jpg", "Pictures/MTT/", 13, jpeg());
        image("other.jpg", "DCIM/", 15, jpeg());
        launch();
        android.deleteOldPhotos();
        List<String> names = new ArrayList<>();
        // Sorting by _id returns the remaining rows in insertion order for the comparison.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_display_name"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        assertEquals(List.of("new.jpg", "other.jpg"), names);
    }

    /** openCamera, then the camera app writes a JPEG to EXTRA_OUTPUT and answers with resultCode. */
    protected Intent takePhoto(String data, int resultCode) throws Exception {
        // The capture file is written through the resolver before the result is delivered, as a
        // camera app would do.
        android.openCamera(data);
        Intent capture = nextStarted();
        try (OutputStream out = resolver.openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            out.write(jpeg());
        }
        shadowOf(activity).receiveResult(capture, resultCode, null);
        idle();
        return capture;
    }

    /** The Uri and name of each photo saved under relativePath. */
    protected List<String> savedPhotos(String relativePath) {
        List<String> photos = new ArrayList<>();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name"},
                "relative_path = ?", new String[]{relativePath}, null)) {
            while (cursor.moveToNext()) {
                // Each row adds two entries, its content URI and then its display name, so names
                // sit at odd indexes.
                photos.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getLong(0));
                photos.add(cursor.getString(1));
            }
        }
        return photos;
    }

    private Uri image(String name, String relativePath, int daysAgo, byte[] bytes) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("relative_path", relativePath);
        // date_added is in seconds, and the 86400L literal keeps the day arithmetic in long.
        values.put("date_added", System.currentTimeMillis() / 1000 - daysAgo * 86400L);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        }
        return uri;
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 bitmap compressed to JPEG gives bytes that decode as an image, unlike the text
        // bytes some tests store.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
