/*
 * Turns a blend type into a new GPUImage filter for the preview. A null type yields the plain
 * filter. Any other type yields a two-input blend filter that already holds the bitmap as its
 * second image. The enum's declaration order is the link to the spinner entries.
 */
package com.ixranor.photoblender;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.*;

public class GPUImageFilterTools
{
	// A null type gives the plain filter, which shows the image unchanged. Each blend type gives
	// its blend filter with the bitmap as the second input.
	public static GPUImageFilter createFilterForType(Context context, FilterType type, Bitmap bitmap)
	{
		if (type == null)
			return new GPUImageFilter();

		// A switch expression over an enum with no default must cover every constant, so a
		// constant added without a case here stops the build rather than failing at run time.
		GPUImageTwoInputFilter filter = switch (type)
		{
			case BLEND_ADD -> new GPUImageAddBlendFilter();
			case BLEND_ALPHA -> new GPUImageAlphaBlendFilter();
			case BLEND_CHROMA_KEY -> new GPUImageChromaKeyBlendFilter();
			case BLEND_COLOR_BURN -> new GPUImageColorBurnBlendFilter();
			case BLEND_COLOR_DODGE -> new GPUImageColorDodgeBlendFilter();
			case BLEND_DARKEN -> new GPUImageDarkenBlendFilter();
			case BLEND_DIFFERENCE -> new GPUImageDifferenceBlendFilter();
			case BLEND_DISSOLVE -> new GPUImageDissolveBlendFilter();
			case BLEND_DIVIDE -> new GPUImageDivideBlendFilter();
			case BLEND_EXCLUSION -> new GPUImageExclusionBlendFilter();
			case BLEND_HARD_LIGHT -> new GPUImageHardLightBlendFilter();
			case BLEND_HUE -> new GPUImageHueBlendFilter();
			case BLEND_LIGHTEN -> new GPUImageLightenBlendFilter();
			case BLEND_LINEAR_BURN -> new GPUImageLinearBurnBlendFilter();
			case BLEND_LUMINOSITY -> new GPUImageLuminosityBlendFilter();
			case BLEND_MULTIPLY -> new GPUImageMultiplyBlendFilter();
			case BLEND_OVERLAY -> new GPUImageOverlayBlendFilter();
			case BLEND_SATURATION -> new GPUImageSaturationBlendFilter();
			case BLEND_SCREEN -> new GPUImageScreenBlendFilter();
			case BLEND_SOFT_LIGHT -> new GPUImageSoftLightBlendFilter();
			case BLEND_SOURCE_OVER -> new GPUImageSourceOverBlendFilter();
			case BLEND_SUBTRACT -> new GPUImageSubtractBlendFilter();
		};
		// Set once after the switch, so every blend branch gets the same second input.
		filter.setBitmap(bitmap);
		return filter;
	}

	// In the order of the blend spinner, R.array.blend_types.
	public static enum FilterType
	{
		/**
		 * MainActivityTest checks that spinner position n gives the filter named after the n-th
		 * entry of blend_types, so these constants and that array must change together.
		 */
		BLEND_ADD, BLEND_ALPHA, BLEND_CHROMA_KEY, BLEND_COLOR_BURN, BLEND_COLOR_DODGE, BLEND_DARKEN,
		BLEND_DIFFERENCE, BLEND_DISSOLVE, BLEND_DIVIDE, BLEND_EXCLUSION, BLEND_HARD_LIGHT, BLEND_HUE,
		BLEND_LIGHTEN, BLEND_LINEAR_BURN, BLEND_LUMINOSITY, BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_SATURATION,
		BLEND_SCREEN, BLEND_SOFT_LIGHT, BLEND_SOURCE_OVER, BLEND_SUBTRACT
	}
}
