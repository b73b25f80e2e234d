package com.ixranor.photoblender;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PopryUtils
{
	// The largest GL texture side of the devices this app is for.
	private static final int MAX_SIZE = 2048;
	private static final String FOLDER = "PhotoBlender";

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// Returns null when the picked image can't be read.
	public static Bitmap loadBitmap(Intent data, Context context, boolean fullSize)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		try
		{
			if (!fullSize)
			{
				// The size is read first, then the image is decoded at the smallest power of two
				// step down that keeps both sides within MAX_SIZE.
				options.inJustDecodeBounds = true;
				decode(context, data.getData(), options);
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				while (Math.max(options.outWidth, options.outHeight) > MAX_SIZE * options.inSampleSize)
					options.inSampleSize *= 2;
			}
			return decode(context, data.getData(), options);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException
	{
		InputStream stream = context.getContentResolver().openInputStream(uri);
		try
		{
			return BitmapFactory.decodeStream(stream, null, options);
		}
		finally
		{
			stream.close();
		}
	}

	// A new, time-stamped JPEG in the public Pictures folder, shown in the gallery.
	public static void saveBitmap(Context context, Bitmap bitmap)
	{
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
		File file = new File(folder, FOLDER + "_" + System.currentTimeMillis() + ".jpg");
		writeJpeg(bitmap, file);
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}

	// One fixed JPEG on external storage, overwritten each time, for sharing.
	public static File saveWorkingBitmap(Bitmap bitmap)
	{
		File file = new File(new File(Environment.getExternalStorageDirectory(), FOLDER), "share.jpg");
		writeJpeg(bitmap, file);
		return file;
	}

	private static void writeJpeg(Bitmap bitmap, File file)
	{
		file.getParentFile().mkdirs();
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
