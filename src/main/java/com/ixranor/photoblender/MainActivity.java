/*
 * An Android photo-blending screen whose images live in static bitmaps, so they survive the
 * activity finishing and relaunching itself through its own intent. Opening a photo loads it into
 * originalBitmap and then copies it into workingBitmap. Adding a blend image goes from a gallery
 * pick to CropActivity, then to a relaunch in which onCreate previews the blend over the working
 * image and opens a contextual action mode. Choosing a blend type in that mode swaps the GPU
 * filter, and applying it bakes the filtered result back into workingBitmap. Background tasks save
 * or share workingBitmap.
 */
package com.ixranor.photoblender;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixranor.photoblender.GPUImageFilterTools.FilterType;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MainActivity extends Activity
{
	/**
	 * These are static so they outlive each finish-and-relaunch cycle, and onCreate rebuilds the
	 * screen from them alone. originalBitmap is the last photo loaded, workingBitmap the image
	 * shown, saved and shared, and blendBitmap the second image layered over it.
	 */
	private static Bitmap originalBitmap = null;
	private static Bitmap workingBitmap = null;
	private static Bitmap blendBitmap = null;

	private GPUImageView gpuImageView = null;
	/**
	 * True only while the contextual blend mode is open; onDestroyActionMode clears it.
	 */
	private Boolean actionMode = false;
	private AdView adView = null;
	/**
	 * The one callback reused for every blend session: creating the mode sets up the menu and
	 * spinner, the apply item bakes the filter, and destroying the mode resets the preview unless
	 * apply was chosen.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback()
	{
		// Tells onDestroyActionMode whether apply ended the session, so an applied result is not
		// overwritten with the reset filter.
		boolean changed = false;

		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			// Reset on each creation because the callback object, and with it this flag, is shared
			// across sessions.
			changed = false;

			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_context, menu);

			// The blend type spinner is only shown when the activity was not
			// started with a data uri
			if (MainActivity.this.getIntent().getData() == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View titleView = layoutInflater.inflate(R.layout.context_menu_spinner_view, null);
				mode.setCustomView(titleView);

				// Looked up on the activity window, which works only after setCustomView has
				// attached the inflated title view.
				Spinner spinner = (Spinner) findViewById(R.id.context_spinner);

				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(),
						R.array.blend_types, R.layout.context_menu_spinner_text_view);
				adapter.setDropDownViewResource(R.layout.context_menu_spinner_text_view);

				// Positions are mapped to blend types by onBlendSpinnerSelect, so the order of
				// R.array.blend_types must match its switch cases.
				spinner.setOnItemSelectedListener(new OnItemSelectedListener()
				{
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						onBlendSpinnerSelect(position);
					}

					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
				spinner.setAdapter(adapter);
			}
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			// Returning false reports that nothing in the menu was updated.
			return false;
		}

		// Called when the user selects a contextual menu item
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			if (item.getItemId() == R.id.context_menu_apply)
			{
				changed = true;

				// Baking runs in FilterApplierTask; finishing the mode then calls
				// onDestroyActionMode, which sees changed already set to true.
				FilterApplierTask task = new FilterApplierTask();
				task.execute(0);
				mode.finish();
			}
			return true;
		}

		// Called when the user exits the action mode
		public void onDestroyActionMode(ActionMode mode)
		{
			// On cancel, the blend preview is replaced by the filter built for a null type and a
			// null bitmap.
			if (!changed)
				switchFilterTo(GPUImageFilterTools.createFilterForType(getApplicationContext(), null, null));

			actionMode = false;

			// Dropping the blend image keeps a later onCreate from rebuilding a blend preview.
			blendBitmap = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_main);

		RelativeLayout gpuImageContainerView = (RelativeLayout) findViewById(R.id.gpu_image_container_view);
		RelativeLayout footerView = (RelativeLayout) findViewById(R.id.footer_view);

		// Without a network connection no AdView is created, and adView stays null, which onPause,
		// onResume and onDestroy check for; the footer is hidden and the image container gets the
		// full parent size with zero margins.
		if (PopryUtils.isNetworkAvailable(getApplicationContext()))
		{
			// Create a banner ads view
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			adView.setAdSize(AdSize.BANNER);

			addAd();

		}
		else
		{
			footerView.setVisibility(View.GONE);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(0, 0, 0, 0);
			gpuImageContainerView.setLayoutParams(layoutParams);

		}

		// The editing UI is built only when a working image exists; otherwise the layout's initial
		// views stay as they are.
		if (workingBitmap != null)
		{
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);

			TextView blankTextView = (TextView) findViewById(R.id.app_name);
			blankTextView.setVisibility(View.GONE);

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View customActionBarView = layoutInflater.inflate(R.layout.actionbar_item_save_view, null);

			saveMenuItem = customActionBarView.findViewById(R.id.save_menu_item);

			if (workingBitmap != null)
				saveMenuItem.setVisibility(View.VISIBLE);
			else
				saveMenuItem.setVisibility(View.INVISIBLE);

			saveMenuItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// This is checked again at click time because workingBitmap is static and can
					// change after the listener is set.
					if (workingBitmap != null)
					{
						SaveBitmapTask saveBitmapTask = new SaveBitmapTask();
						saveBitmapTask.execute(0);
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Oops! Blended image not found", Toast.LENGTH_SHORT).show();
					}
				}
			});

			ActionBar actionBar = getActionBar();

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setCustomView(customActionBarView);

			// Inserted at index 0, so the GPU view is drawn first, beneath the container's other
			// children.
			View gpuImageLayout = layoutInflater.inflate(R.layout.view_gpu_image_view, null);

			gpuImageContainerView.addView(gpuImageLayout, 0);

			gpuImageView = (GPUImageView) findViewById(R.id.gpu_image_view);
			// Keeping the GL context across pauses spares onResume from reloading the image and
			// filter.
			gpuImageView.setPreserveEGLContextOnPause(true);

			gpuImageView.setImage(workingBitmap);

			// A non-null blendBitmap means the blend crop flow has just returned; the preview
			// starts as BLEND_ADD, which matches spinner position 0.
			if (blendBitmap != null)
			{
				switchFilterTo(GPUImageFilterTools.createFilterForType(this, FilterType.BLEND_ADD, blendBitmap));

				// Defaults to RESULT_CANCELED when the extra is absent, as after a plain relaunch
				// from restore.
				int resultCode = getIntent().getIntExtra("resultCode", RESULT_CANCELED);
				if (resultCode != RESULT_CANCELED)
				{
					// The crop screen's result code arrives here through the "resultCode" extra.
					// RESULT_OK is -1, so a finished crop reopens the blend action mode, while a
					// cancelled crop only shows the preview.
					actionMenu = startActionMode(actionModeCallback);
					actionMode = true;
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	View saveMenuItem;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_main, menu);
		// With no working image, items 0, 1 and 2 are hidden; this code treats them as add-photo,
		// crop and share, so the menu XML must keep that order.
		if (workingBitmap == null)
		{
			addPhotoButton = menu.getItem(0);
			cropButton = menu.getItem(1);
			shareButton = menu.getItem(2);

			addPhotoButton.setVisible(false);
			cropButton.setVisible(false);
			shareButton.setVisible(false);
		}

		return true;
	}

	private MenuItem addPhotoButton;
	private MenuItem cropButton;
	private MenuItem shareButton;
	private ActionMode actionMenu;

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch (item.getItemId())
		{
			case R.id.menu_add_blend_image:
			{
				// Request codes are 0 to open a photo, 100 to crop the working image, 200 to pick
				// a blend image and 300 to crop it; onActivityResult dispatches on these.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 200);
				handled = super.onOptionsItemSelected(item);
				break;
			}

			case R.id.menu_crop:
			{
				Intent intent = new Intent(this, CropActivity.class);
				startActivityForResult(intent, 100);
				handled = super.onOptionsItemSelected(item);
				break;
			}

			case R.id.menu_share:
			{
				SaveForSharingTask shareTask = new SaveForSharingTask();
				shareTask.execute(0);
				break;
			}

			case R.id.menu_open:
			{
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 0);
				break;
			}

			default:
			{
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful crop of the working image, the activity finishes and relaunches with
		// its own intent, so onCreate rebuilds the view from the static bitmaps.
		if (requestCode == 100)
		{
			if (resultCode == RESULT_OK)
			{
				Intent intent = getIntent();
				intent.putExtra("caller", requestCode);

				finish();
				startActivity(intent);
			}
		}
		else if (requestCode == 200)
		{
			if (resultCode == RESULT_OK)
			{
				Uri blendUri = data.getData();

				// Crop that shit.
				Intent intent = new Intent(this, CropActivity.class);
				intent.setData(blendUri);
				// The crop screen receives the working image's size; workingBitmap must be
				// non-null here, and the add-blend item is hidden when it is null.
				intent.putExtra("width", workingBitmap.getWidth());
				intent.putExtra("height", workingBitmap.getHeight());

				startActivityForResult(intent, 300);
			}
		}
		else if (requestCode == 300)
		{
			// Every result, cancel included, is forwarded as the "resultCode" extra; onCreate then
			// decides whether to reopen blend mode.
			Intent intent = getIntent();
			intent.putExtra("resultCode", resultCode);

			finish();
			startActivity(intent);
		}
		else if (requestCode == 0)
		{
			// data is null when the picker is backed out of, and then nothing loads.
			if (data != null)
			{
				LoadTask loadTask = new LoadTask();
				loadTask.execute(data);
			}
		}
	}

	public void addAd()
	{
		// Clearing the footer first keeps repeated calls from stacking ad views.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.footer_view);
		layout.removeAllViews();
		layout.addView(adView);
		layout.bringToFront();

		Bundle adBundle = new Bundle();
		// Colours are passed as six-digit hex strings without a leading hash.
		adBundle.putString("color_bg", "DDDDDD");
		adBundle.putString("color_bg_top", "DDDDDD");
		adBundle.putString("color_border", "DDDDDD");
		adBundle.putString("color_link", "666666");
		adBundle.putString("color_text", "666666");
		adBundle.putString("color_url", "666666");

		AdMobExtras extras = new AdMobExtras(adBundle);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
				.addNetworkExtras(extras).build();

		// The AdView is placed in the footer either way, but a request is sent only when Play
		// services report SUCCESS.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext()) == ConnectionResult.SUCCESS)
		{
			adView.loadAd(adRequest);
		}

	}

	private void onBlendSpinnerSelect(int blendType)
	{
		// Positions 0 to 21 map to 22 blend types; any other position is ignored.
		switch (blendType)
		{
			case 0:

				switchBlend(FilterType.BLEND_ADD);
				break;

			case 1:

				switchBlend(FilterType.BLEND_ALPHA);
				break;

			case 2:

				switchBlend(FilterType.BLEND_CHROMA_KEY);
				break;

			case 3:

				switchBlend(FilterType.BLEND_COLOR_BURN);
				break;

			case 4:

				switchBlend(FilterType.BLEND_COLOR_DODGE);
				break;

			case 5:

				switchBlend(FilterType.BLEND_DARKEN);
				break;

			case 6:

				switchBlend(FilterType.BLEND_DIFFERENCE);
				break;

			case 7:

				switchBlend(FilterType.BLEND_DISSOLVE);
				break;

			case 8:

				switchBlend(FilterType.BLEND_DIVIDE);
				break;

			case 9:

				switchBlend(FilterType.BLEND_EXCLUSION);
				break;

			case 10:

				switchBlend(FilterType.BLEND_HARD_LIGHT);
				break;

			case 11:

				switchBlend(FilterType.BLEND_HUE);
				break;

			case 12:

				switchBlend(FilterType.BLEND_LIGHTEN);
				break;

			case 13:

				switchBlend(FilterType.BLEND_LINEAR_BURN);
				break;

			case 14:

				switchBlend(FilterType.BLEND_LUMINOSITY);
				break;

			case 15:

				switchBlend(FilterType.BLEND_MULTIPLY);
				break;

			case 16:

				switchBlend(FilterType.BLEND_OVERLAY);
				break;

			case 17:

				switchBlend(FilterType.BLEND_SATURATION);
				break;

			case 18:

				switchBlend(FilterType.BLEND_SCREEN);
				break;

			case 19:

				switchBlend(FilterType.BLEND_SOFT_LIGHT);
				break;

			case 20:

				switchBlend(FilterType.BLEND_SOURCE_OVER);
				break;

			case 21:

				switchBlend(FilterType.BLEND_SUBTRACT);
				break;

			default:
				break;
		}
	}

	private void switchBlend(FilterType filterType)
	{
		// Acts only while blend mode is open and a blend image exists; at any other time a spinner
		// selection changes nothing.
		if (actionMode == true && blendBitmap != null)
		{
			if (!actionMode)
			{
				actionMenu = startActionMode(actionModeCallback);
				actionMode = true;
			}

			switchFilterTo(GPUImageFilterTools.createFilterForType(this, filterType, blendBitmap));
		}
	}

	private void switchFilterTo(final GPUImageFilter filter)
	{
		// Every filter change in this activity goes through this one call.
		gpuImageView.setFilter(filter);
	}

	public void openButtonClicked(View view)
	{
		// Same gallery pick as the open menu item, so the result goes to the LoadTask branch under
		// request code 0.
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onPause()
	{
		// Ads are paused first, then GL rendering, and super.onPause runs last.
		if (adView != null)
			adView.pause();

		if (gpuImageView != null)
			gpuImageView.onPause();

		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (gpuImageView != null)
		{
			// After resuming, requestRender redraws the current image with its current filter.
			gpuImageView.onResume();
			gpuImageView.requestRender();
		}

		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext()) == ConnectionResult.SUCCESS)
		{
			if (adView != null)
				adView.resume();
		}
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy()
	{
		// adView is null when there was no network in onCreate, so it is destroyed only if it was
		// created.
		if (adView != null)
		{
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Analytics start and stop are paired with onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Loads a picked photo off the UI thread and then rebuilds the screen through restore; it must
	 * be constructed on the UI thread, because its constructor shows the progress dialog.
	 */
	class LoadTask extends AsyncTask<Intent, Integer, Void>
	{
		private ProgressDialog dialog = null;

		public LoadTask()
		{
			dialog = ProgressDialog.show(MainActivity.this, null, "Opening photo.", true);
		}

		@Override
		protected void onPostExecute(Void res)
		{
			dialog.dismiss();

			restore();
		}

		@Override
		protected Void doInBackground(Intent... params)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			Intent data = params[0];

			// Only originalBitmap is written here; restore copies it into workingBitmap once the
			// task finishes.
			originalBitmap = PopryUtils.loadBitmap(data, getApplicationContext(), false);
			return null;
		}
	}

	/**
	 * Writes the current workingBitmap to the gallery behind a modal dialog that is dismissed when
	 * the write returns.
	 */
	class SaveBitmapTask extends AsyncTask<Integer, Integer, Void>
	{
		private ProgressDialog dialog = null;

		public SaveBitmapTask()
		{
			dialog = ProgressDialog.show(MainActivity.this, null, "Saving photo to gallery.", true);
		}

		@Override
		protected void onPostExecute(Void res)
		{
			dialog.dismiss();
		}

		@Override
		protected Void doInBackground(Integer... params)
		{
			PopryUtils.saveBitmap(getApplicationContext(), workingBitmap);
			return null;
		}
	}

	class SaveForSharingTask extends AsyncTask<Integer, Integer, Void>
	{
		private ProgressDialog dialog = null;
		private Intent share = null;

		public SaveForSharingTask()
		{
			dialog = ProgressDialog.show(MainActivity.this, null, "Preparing photo for sharing.", true);
		}

		@Override
		protected void onPostExecute(Void res)
		{
			// The share intent is built in the background; the chooser is started here on the UI
			// thread, and only then is the dialog dismissed.
			startActivity(Intent.createChooser(share, "Share Image"));
			dialog.dismiss();
		}

		@Override
		protected Void doInBackground(Integer... params)
		{
			File file = PopryUtils.saveWorkingBitmap(workingBitmap);

			share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));

			return null;
		}
	}

	/**
	 * Starts a fresh edit from the loaded photo: any blend is dropped, the working image becomes
	 * the original, and the activity relaunches with its current intent, which onNewIntent keeps
	 * up to date.
	 */
	public void restore()
	{
		blendBitmap = null;
		workingBitmap = originalBitmap;
		finish();
		startActivity(getIntent());
	}

	public static void setWorkingBitmap(Bitmap bitmap)
	{
		workingBitmap = bitmap;
	}

	public static Bitmap getWorkingBitmap()
	{
		return workingBitmap;
	}

	/**
	 * Scales the blend image to exactly the working image's size without filtering, for example
	 * 1600x1200 to 800x600; workingBitmap must already be set.
	 */
	public static void setBlendBitmap(Bitmap blend)
	{
		blendBitmap = Bitmap.createScaledBitmap(blend, workingBitmap.getWidth(), workingBitmap.getHeight(), false);
	}

	/**
	 * Makes the filtered render the new base image, so a later blend stacks on top of the baked
	 * result rather than on the original.
	 */
	class FilterApplierTask extends AsyncTask<Integer, Void, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(Integer... params)
		{
			// The current filter is read first, then reset, so the captured bitmap includes the
			// blend while the view stops showing the blend on top of it.
			Bitmap b = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
			switchFilterTo(GPUImageFilterTools.createFilterForType(getApplicationContext(), null, null));

			workingBitmap = b;
			gpuImageView.setImage(b);
			return null;
		}
	}
}
