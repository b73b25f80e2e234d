/*
 * Robolectric tests drive MainActivity the way a user would, through menu clicks, activity results
 * and restarts. They check the working and blend bitmaps that MainActivity keeps in static state.
 * Helpers build a test photo, write it to a temporary file as a picked image, start or restart the
 * activity, and run CropActivity with one drag. setUp runs before each test and resets the shared
 * state.
 */
package com.ixranor.photoblender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Before
	public void setUp()
	{
		// The working bitmap is static and outlives each activity, so it is cleared to keep one
		// test's photo out of the next.
		MainActivity.setWorkingBitmap(null);
		// Any AsyncTask runs its work at once on the calling thread, so results are ready when the
		// click or result call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	// Blue, with the top left quarter red.
	private static Bitmap picture(int width, int height)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		// Sizes round down, so picture(40, 20) is red for x below 20 and y below 10, making (19,
		// 9) its last red pixel.
		for (int x = 0; x < width / 2; x++)
			for (int y = 0; y < height / 2; y++)
				bitmap.setPixel(x, y, Color.RED);
		return bitmap;
	}

	private static Intent picked(Bitmap bitmap) throws Exception
	{
		File file = File.createTempFile("picked", ".png");
		// PNG is lossless, so the decoded colours match exactly.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
		return new Intent().setData(Uri.fromFile(file));
	}

	private static MainActivity start(Intent intent)
	{
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Runs queued main-looper work, expects the activity to have finished after a result, then
	 * launches the intent it started, which is how a new state is shown.
	 */
	private static MainActivity restarted(Activity main)
	{
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		return start(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Sets the static bitmaps directly and skips the pick; the blend tests pass RESULT_OK with a
	 * blend bitmap to reach the spinner at once.
	 */
	private static MainActivity editor(int width, int height, int resultCode, Bitmap blend)
	{
		MainActivity.setWorkingBitmap(picture(width, height));
		if (blend != null)
			MainActivity.setBlendBitmap(blend);
		return start(new Intent().putExtra("resultCode", resultCode));
	}

	private static IntentForResult started(Activity main, int menuItem, int requestCode)
	{
		shadowOf(main).clickMenuItem(menuItem);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	// A finger down on the crop view's top left corner and up at the fractions x, y of it, then "Crop".
	private static void crop(Intent intent, float x, float y)
	{
		Activity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		View view = ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
		// View point (0, 0) lies at or left of the centred photo, so it clamps to photo pixel (0,
		// 0).
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The view centre maps to the photo centre, so 0.5 on a 40x20 photo ends at (20, 10), and
		// 1 clamps to the far corner.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * view.getWidth(), y * view.getHeight(), 0));
		shadowOf(crop).clickMenuItem(R.id.crop_menu_crop);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
	}

	private static Menu menu(Activity main)
	{
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		return menu;
	}

	private static GPUImageFilter filter(Activity main)
	{
		return ((GPUImageView) main.findViewById(R.id.gpu_image_view)).getFilter();
	}

	private static void assertPicture(Bitmap bitmap, int width, int height, int redX, int redY)
	{
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
		assertEquals(Color.RED, bitmap.getPixel(redX, redY));
	}

	@Test
	public void startScreenShowsOpenAndTheAdFooterOnlyWithNetwork()
	{
		MainActivity main = start(new Intent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.app_name).getVisibility());
		Menu menu = menu(main);
		assertTrue(menu.findItem(R.id.menu_open).isVisible());
		// The first three menu items are expected hidden until a photo is loaded.
		assertFalse(menu.getItem(0).isVisible() || menu.getItem(1).isVisible() || menu.getItem(2).isVisible());
		assertTrue(((ViewGroup) main.findViewById(R.id.footer_view)).getChildAt(0) instanceof AdView);

		// With no active network, isNetworkAvailable returns false and the footer is expected
		// gone.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(View.GONE, start(new Intent()).findViewById(R.id.footer_view).getVisibility());
	}

	@Test
	public void openLoadsThePickedPhotoIntoTheEditor() throws Exception
	{
		MainActivity main = start(new Intent());
		IntentForResult pick = started(main, R.id.menu_open, 0);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertFalse(main.isFinishing());

		// Decoded at a quarter, so that no side is over 2048 pixels.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked(picture(4100, 40)));
		main = restarted(main);
		// loadBitmap doubles the sample size while 4100 exceeds 2048 times it, stopping at 4: 4100
		// / 4 = 1025 and 40 / 4 = 10.
		assertPicture(MainActivity.getWorkingBitmap(), 1025, 10, 0, 0);
		assertEquals(View.GONE, main.findViewById(R.id.app_name).getVisibility());
		Menu menu = menu(main);
		assertTrue(menu.getItem(0).isVisible() && menu.getItem(1).isVisible() && menu.getItem(2).isVisible());
	}

	@Test
	public void cropMakesTheSelectionTheWorkingPhoto()
	{
		MainActivity main = editor(40, 20, 0, null);
		IntentForResult crop = started(main, R.id.menu_crop, 100);
		crop(crop.intent, 0.5f, 0.5f);
		// The drag selects (0, 0) to (20, 10), exactly the red quarter.
		assertPicture(MainActivity.getWorkingBitmap(), 20, 10, 19, 9);

		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		main = restarted(main);
		// The plain filter leaves the image as it is, so the restarted view's rendered bitmap is
		// expected to equal the crop.
		assertPicture(((GPUImageView) main.findViewById(R.id.gpu_image_view)).getGPUImage().getBitmapWithFilterApplied(), 20, 10, 19, 9);
	}

	@Test
	public void addPhotoCropsTheBlendToTheWorkingShapeAndOpensTheBlendMode() throws Exception
	{
		MainActivity main = editor(20, 40, 0, null);
		IntentForResult pick = started(main, R.id.menu_add_blend_image, 200);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked(picture(100, 100)));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		// Request code 300 marks the crop of a blend, while 100 marks a crop of the working photo.
		assertEquals(300, crop.requestCode);
		assertEquals(40, crop.intent.getIntExtra("height", 0));

		// A drag over the whole photo keeps the working shape: its left half, red at the top.
		crop(crop.intent, 1, 1);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		main = restarted(main);
		assertNotNull(main.findViewById(R.id.context_spinner));
		// The left half of the 100x100 blend is red across its top, so at the working 20x40 size
		// row 0 is red through x 19.
		assertPicture(((GPUImageTwoInputFilter) filter(main)).getBitmap(), 20, 40, 19, 0);
	}

	@Test
	public void spinnerPositionsPreviewTheirBlendTypes()
	{
		MainActivity main = editor(40, 20, Activity.RESULT_OK, picture(10, 10));
		Spinner spinner = main.findViewById(R.id.context_spinner);
		String[] names = main.getResources().getStringArray(R.array.blend_types);
		// 22 entries, one for each FilterType constant.
		assertEquals(22, names.length);
		for (int n = 0; n < names.length; n++)
		{
			spinner.setSelection(n);
			shadowOf(Looper.getMainLooper()).idle();
			String type = "";
			// Each word's first letter is upper-cased, so a name such as Color Burn gives
			// GPUImageColorBurnBlendFilter.
			for (String word : names[n].split(" "))
				type += Character.toUpperCase(word.charAt(0)) + word.substring(1);
			assertEquals("GPUImage" + type + "BlendFilter", filter(main).getClass().getSimpleName());
			// The 10x10 blend is expected at the working width of 40.
			assertEquals(40, ((GPUImageTwoInputFilter) filter(main)).getBitmap().getWidth());
		}
	}

	@Test
	public void applyRendersTheBlendAndLeavingDropsIt()
	{
		MainActivity main = editor(40, 20, Activity.RESULT_OK, picture(10, 10));
		Bitmap working = MainActivity.getWorkingBitmap();
		ArrayList<View> apply = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(apply, "Apply", View.FIND_VIEWS_WITH_TEXT);
		apply.get(0).performClick();
		// Applying must store a new bitmap, not the old object, at the same 40x20 size, and return
		// the view to the plain filter.
		assertNotSame(working, MainActivity.getWorkingBitmap());
		assertPicture(MainActivity.getWorkingBitmap(), 40, 20, 0, 0);
		assertEquals(GPUImageFilter.class, filter(main).getClass());

		main = editor(40, 20, Activity.RESULT_OK, picture(10, 10));
		Spinner spinner = main.findViewById(R.id.context_spinner);
		// Back leaves blend mode, and the later spinner change is expected not to bring a blend
		// filter back.
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(GPUImageFilter.class, filter(main).getClass());
		spinner.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GPUImageFilter.class, filter(main).getClass());
	}

	@Test
	public void saveWritesTheWorkingPhotoToTheGallery()
	{
		editor(40, 20, 0, null).findViewById(R.id.save_menu_item).performClick();
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoBlender").listFiles();
		assertEquals(40, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		// The file written is the one handed to the media scanner.
		assertEquals(saved[0].getPath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
	}

	@Test
	public void shareSendsAJpegOfTheWorkingPhoto()
	{
		MainActivity main = editor(40, 20, 0, null);
		shadowOf(main).clickMenuItem(R.id.menu_share);
		shadowOf(Looper.getMainLooper()).idle();
		// The started activity is a chooser, which carries the send intent in EXTRA_INTENT.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " image/jpeg", share.getAction() + " " + share.getType());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// A file uri whose path decodes back to the 40-pixel-wide working photo.
		assertEquals("file", stream.getScheme());
		assertEquals(40, BitmapFactory.decodeFile(stream.getPath()).getWidth());
	}
}
