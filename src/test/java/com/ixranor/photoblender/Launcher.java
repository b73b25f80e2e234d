package com.ixranor.photoblender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Starts the app as the Android launcher does and draws its window to target/screen.png.
// Run by name: mvn -B test -Dtest=Launcher
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		View window = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
