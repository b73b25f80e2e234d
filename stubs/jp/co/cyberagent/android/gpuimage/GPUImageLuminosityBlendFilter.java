// Stand-in for a GPUImage blend filter
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLuminosityBlendFilter extends GPUImageTwoInputFilter {}
