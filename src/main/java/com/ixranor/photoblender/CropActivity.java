package com.ixranor.photoblender;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

public class CropActivity extends Activity
{
	private Bitmap bitmap = null;
	private CropView cropView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With a data uri the picked blend photo is cropped, else the working photo.
		if (getIntent().getData() != null)
			bitmap = PopryUtils.loadBitmap(getIntent(), this, false);
		else
			bitmap = MainActivity.getWorkingBitmap();

		if (bitmap == null)
		{
			finish();
			return;
		}

		// With width and height extras the selection keeps their ratio.
		cropView = new CropView(this, bitmap, getIntent().getIntExtra("width", 0), getIntent().getIntExtra("height", 0));
		setContentView(cropView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_crop, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() != R.id.crop_menu_crop)
			return super.onOptionsItemSelected(item);

		Rect selection = cropView.selection;
		Bitmap cropped = Bitmap.createBitmap(bitmap, selection.left, selection.top, selection.width(), selection.height());
		if (getIntent().getData() != null)
			MainActivity.setBlendBitmap(cropped);
		else
			MainActivity.setWorkingBitmap(cropped);

		setResult(RESULT_OK);
		finish();
		return true;
	}

	// Shows the photo fitted into the view, with the selection over it. A finger put down marks
	// one corner of the selection and moving it marks the opposite one, in the photo's pixels.
	static class CropView extends View
	{
		private final Bitmap bitmap;
		private final int ratioWidth;
		private final int ratioHeight;
		private final Rect selection;
		private final Paint paint = new Paint();
		private int startX;
		private int startY;

		CropView(Context context, Bitmap bitmap, int ratioWidth, int ratioHeight)
		{
			super(context);
			this.bitmap = bitmap;
			this.ratioWidth = ratioWidth;
			this.ratioHeight = ratioHeight;

			// The whole photo, or with a ratio the largest centred rectangle of it.
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (ratioWidth > 0 && ratioHeight > 0)
			{
				if (width * ratioHeight > height * ratioWidth)
					width = height * ratioWidth / ratioHeight;
				else
					height = width * ratioHeight / ratioWidth;
			}
			int left = (bitmap.getWidth() - width) / 2;
			int top = (bitmap.getHeight() - height) / 2;
			selection = new Rect(left, top, left + width, top + height);

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
		}

		private float scale()
		{
			return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			float scale = scale();
			canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, 0, 0, null);
			paint.setStrokeWidth(2 / scale);
			canvas.drawRect(selection, paint);
			// The photo outside the selection is shaded.
			canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.clipRect(selection, Region.Op.DIFFERENCE);
			canvas.drawColor(0x88000000);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			float scale = scale();
			int x = Math.round((event.getX() - (getWidth() - bitmap.getWidth() * scale) / 2) / scale);
			int y = Math.round((event.getY() - (getHeight() - bitmap.getHeight() * scale) / 2) / scale);
			x = Math.max(0, Math.min(bitmap.getWidth(), x));
			y = Math.max(0, Math.min(bitmap.getHeight(), y));

			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				startX = x;
				startY = y;
				return true;
			}

			int width = x - startX;
			int height = y - startY;
			if (ratioWidth > 0 && ratioHeight > 0)
			{
				// The height follows the width, and both shrink where the photo ends.
				int room = height < 0 ? startY : bitmap.getHeight() - startY;
				int size = Math.min(Math.abs(width), room * ratioWidth / ratioHeight);
				width = width < 0 ? -size : size;
				height = (height < 0 ? -size : size) * ratioHeight / ratioWidth;
			}
			Rect rect = new Rect(startX, startY, startX + width, startY + height);
			rect.sort();

			// A touch that makes no area, such as a tap, keeps the selection.
			if (!rect.isEmpty())
			{
				selection.set(rect);
				invalidate();
			}
			return true;
		}
	}
}
