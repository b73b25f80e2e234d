// Stand-in for a filter of GPUImage, the GL renderer: a plain filter draws the image unchanged.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {}
