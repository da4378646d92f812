package com.lx.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lx.app.testsupport.ShadowSdkSandboxActivityAuthority;
import com.lx.app.testsupport.StubServerRule;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not part of the test suite: run it by name, {@code mvn -q test -Dtest=Launcher}).
 * Starts the stand-in backend, then does what the device does when the app's icon is tapped: starts
 * the manifest's launcher activity and runs the main looper for a few seconds
 * ({@code -Dlaunch.seconds=N}). Then prints the text on screen and saves a picture of the screen
 * as launch-screen.png in the build directory (target/ by default).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowSdkSandboxActivityAuthority.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

		long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 4) * 1000;
		server.await(() -> System.currentTimeMillis() > end);

		View screen = activity.getWindow().getDecorView();
		System.out.println("---- " + launcher.getName() + ": text on screen ----");
		printText(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// the build directory: where the build put the app's compiled resources
		Properties config = new Properties();
		config.load(Launcher.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
		File png = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "launch-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("---- picture of the screen: " + png.getAbsolutePath());
	}

	/** The text of every text view that shows on the screen, in layout order. */
	private static void printText(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = TextUtils.isEmpty(text.getText()) ? text.getHint() : text.getText();
			if (!TextUtils.isEmpty(shown)) {
				System.out.println(shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printText(group.getChildAt(i));
			}
		}
	}
}
