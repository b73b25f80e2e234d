// Stand-in for GPUImage's GL preview view: a plain View that draws its image fitted into itself.
// Setters may be called from any thread, as on the GL view.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GPUImageView extends View
{
	private final GPUImage gpuImage = new GPUImage();
	private Bitmap image;

	public GPUImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setPreserveEGLContextOnPause(boolean preserve) {}

	public void setImage(Bitmap image)
	{
		this.image = image;
		gpuImage.setImage(image);
		postInvalidate();
	}

	public void setFilter(GPUImageFilter filter)
	{
		gpuImage.setFilter(filter);
		postInvalidate();
	}

	public GPUImageFilter getFilter()
	{
		return gpuImage.getFilter();
	}

	public GPUImage getGPUImage()
	{
		return gpuImage;
	}

	public void onPause() {}

	public void onResume() {}

	public void requestRender()
	{
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (image == null)
			return;
		float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
		float left = (getWidth() - image.getWidth() * scale) / 2, top = (getHeight() - image.getHeight() * scale) / 2;
		canvas.drawBitmap(image, null, new RectF(left, top, getWidth() - left, getHeight() - top), null);
	}
}
