// Stand-in for GPUImage, the GL renderer: there is no GL here, so it holds the image and the
// filter, and the rendered bitmap is a copy of the image without the filter drawn.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage
{
	private Bitmap image;
	private GPUImageFilter filter = new GPUImageFilter();

	public void setImage(Bitmap image)
	{
		this.image = image;
	}

	public void setFilter(GPUImageFilter filter)
	{
		this.filter = filter;
	}

	public GPUImageFilter getFilter()
	{
		return filter;
	}

	public Bitmap getBitmapWithFilterApplied()
	{
		return image.copy(Bitmap.Config.ARGB_8888, true);
	}
}
