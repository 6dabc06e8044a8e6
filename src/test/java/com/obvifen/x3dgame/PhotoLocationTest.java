/*
 * Drives MainActivity under Robolectric with native graphics, so real JPEG bytes can be encoded
 * and decoded, and checks six flows: a library pick, a camera capture, a missing camera, resizing,
 * saving to the gallery, and GPS updates. Each test starts from a freshly set-up activity and an
 * emptied UnityPlayer.messages list, so index 0 of picks() is always the first result of that
 * test. Requests to other apps are caught as started activities and answered with receiveResult,
 * which hands the result straight to the activity. Results come back to the test as game messages
 * read through ChannelSdkTest.received.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvifen.x3dgame.lib.ImagePicker;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Photos from the camera and the library, resizing, saving to the gallery, and location updates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoLocationTest {
	private MainActivity game;

	@Before
	public void startGame() {
		// UnityPlayer.messages is static, so it is cleared before the activity is built and the
		// start-up messages land in an empty list.
		UnityPlayer.messages.clear();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Payloads sent to ImagePicker_OnPickFinish, in arrival order: a file name when a photo was
	 * kept, an empty string when none was.
	 */
	private static List<String> picks() {
		return ChannelSdkTest.received("ImagePicker_OnPickFinish");
	}

	/**
	 * Compresses a blank width×height bitmap at quality 90; the NATIVE graphics mode on the class
	 * makes these real JPEG bytes that BitmapFactory can decode back to the same size, which the
	 * width checks rely on.
	 */
	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Reports a camera feature and registers one activity that answers ACTION_IMAGE_CAPTURE, so
	 * the capture intent has somewhere to resolve.
	 */
	private void giveCamera() {
		shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	@Test
	public void photoLibraryPickIsSavedAsJpegInTheCache() throws Exception {
		// Idling the main looper runs anything openPhotoLibrary posted before the started request
		// is read back.
		game.openPhotoLibrary();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		assertEquals(1002, request.requestCode);

		Uri picked = Uri.parse("content://media/external/images/media/5");
		// The picked URI is backed by a 40×30 JPEG that the content resolver serves when the
		// result arrives.
		shadowOf(game.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(40, 30)));
		// receiveResult delivers synchronously, so the file is saved and the message sent before
		// the next line reads it.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		String name = picks().get(0);
		// The saved name is imagepicker_ plus digits plus .jpg, and the file lives in the external
		// cache directory.
		assertTrue(name.matches("imagepicker_\\d+\\.jpg"));
		File saved = new File(game.getExternalCacheDir(), name);
		// The stored file keeps the picked image's width of 40.
		assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());

		// A cancelled pick still reports, as the second message, with an empty name.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", picks().get(1));
	}

	@Test
	public void takePhotoOpensCameraAndReportsTheFileOnlyIfWritten() throws Exception {
		// TakePhoto starts the ImagePicker activity rather than the camera; only once ImagePicker
		// is built from that intent does the capture request appear as started for result by the
		// game, with request code 1001.
		giveCamera();
		game.TakePhoto("camera");
		Intent pickerIntent = shadowOf(game).getNextStartedActivity();
		assertEquals(ImagePicker.class.getName(), pickerIntent.getComponent().getClassName());
		Robolectric.buildActivity(ImagePicker.class, pickerIntent).setup();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		assertEquals(1001, request.requestCode);

		// EXTRA_OUTPUT names the file the camera is to write; the test plays the camera by writing
		// it.
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A RESULT_OK with nothing written yet reports an empty name, so success turns on the file
		// existing, not on the result code.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals("", picks().get(0));

		// Once the 8×8 JPEG is in place, the same result reports the output file's last path
		// segment.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(jpeg(8, 8));
		}
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(output.getLastPathSegment(), picks().get(1));
	}

	@Test
	public void cameraIsRefusedWithoutOne() {
		// With the camera feature off, openCamera starts nothing for result, even after the looper
		// is idled.
		shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		game.openCamera();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(game).getNextStartedActivityForResult() == null);
	}

	@Test
	public void resizeKeepsRatioAndRejectsNonImages() throws Exception {
		File source = new File(game.getCacheDir(), "big.jpg");
		try (FileOutputStream out = new FileOutputStream(source)) {
			out.write(jpeg(4000, 3000));
		}
		File target = new File(game.getCacheDir(), "small.jpg");
		assertTrue(game.resizeJpegImage(source.getPath(), target.getPath(), 1024, 1024, 80));
		Bitmap small = BitmapFactory.decodeFile(target.getPath());
		// 4000×3000 within 1024×1024: the width ratio 0.256 is smaller than the height ratio
		// 0.341, so both sides shrink by 0.256 to 1024×768 and the 4:3 shape stays.
		assertEquals(1024, small.getWidth());
		assertEquals(768, small.getHeight());
		// A landscape image held by its height limit is not enlarged to the width limit.
		assertTrue(game.resizeJpegImage(source.getPath(), target.getPath(), 1024, 300, 80));
		small = BitmapFactory.decodeFile(target.getPath());
		// The scale is the smaller of 1024/4000 = 0.256 and 300/3000 = 0.1, so 0.1 gives 400×300.
		assertEquals(400, small.getWidth());
		assertEquals(300, small.getHeight());

		File text = new File(game.getCacheDir(), "note.txt");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("not an image".getBytes());
		}
		// Bytes that do not decode as an image make resizeJpegImage return false.
		assertFalse(game.resizeJpegImage(text.getPath(), target.getPath(), 1024, 1024, 80));
	}

	/** A media store that refuses every insert. */
	public static class RefusingMediaStore extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * A null row from insert is the refusal that the second round of
		 * updatePhotoSavesToGalleryAndDeletesTheSource relies on.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void updatePhotoSavesToGalleryAndDeletesTheSource() throws Exception {
		File photo = new File(game.getCacheDir(), "shot.jpg");
		// Two rounds on the same file: the first goes to the default media store, and the second
		// to RefusingMediaStore, registered at the end of the first round.
		for (int attempt = 0; attempt < 2; attempt++) {
			try (FileOutputStream out = new FileOutputStream(photo)) {
				out.write(jpeg(16, 16));
			}
			// Both rounds delete the source file, whether or not the gallery took it.
			game.updatePhoto(photo.getPath());
			ShadowLooper.idleMainLooper();
			assertFalse(photo.exists());
			// The second time the gallery refuses the image: no scan and no toast follow.
			Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
		}
		// Two inserts are recorded, one per round, yet only the first is followed by a scan
		// broadcast and a toast.
		assertEquals(2, shadowOf(game.getContentResolver()).getInsertStatements().size());
		assertEquals(1, shadowOf(game.getApplication()).getBroadcastIntents().size());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(game.getApplication()).getBroadcastIntents().get(0).getAction());
		assertEquals(1, ShadowToast.shownToastCount());

		// With the source already deleted, updatePhoto makes no third insert.
		game.updatePhoto(photo.getPath());
		ShadowLooper.idleMainLooper();
		assertEquals(2, shadowOf(game.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void locationUpdatesFollowTheProvider() {
		// Stopping before any start is allowed; with no fix yet there is no pending update and the
		// latitude reads 0.0.
		game.stopUpdatingLocation();
		assertFalse(game.isPendingUpdate());
		assertEquals(0.0, game.getLatitude(), 0);

		LocationManager lm = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		// startUpdatingLocation reports this last known fix before any new location arrives.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		game.startUpdatingLocation();
		ShadowLooper.idleMainLooper();
		// The flag stays raised until setPendingUpdate(false) is called, so each fix can be
		// noticed once.
		assertTrue(game.isPendingUpdate());
		assertEquals(31.2, game.getLatitude(), 1e-9);
		assertEquals(121.5, game.getLongitude(), 1e-9);
		game.setPendingUpdate(false);
		assertFalse(game.isPendingUpdate());

		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(31.3);
		moved.setLongitude(121.6);
		// A simulated move reaches the activity's listener and raises the flag again with the new
		// coordinates.
		shadowOf(lm).simulateLocation(moved);
		ShadowLooper.idleMainLooper();
		assertTrue(game.isPendingUpdate());
		assertEquals(31.3, game.getLatitude(), 1e-9);

		game.stopUpdatingLocation();
		ShadowLooper.idleMainLooper();
		// After stopping, no GPS request is left registered with the LocationManager.
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		// 111195 m is one degree of longitude along the equator on a sphere of radius 6371 km
		// (6371000·π/180); the 200 m tolerance also admits nearby Earth radii.
		assertEquals(111195, game.calcGPSDistance(0, 0, 0, 1), 200);
	}
}
