// Stand-in for GPUImage's filter with a second input image.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter
{
	private Bitmap bitmap;

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
