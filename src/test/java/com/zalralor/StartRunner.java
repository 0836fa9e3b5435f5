/*
 * Runs the app's home screen under Robolectric against the local backend and saves what it
 * renders. It starts the server and points the app at it, then launches HomeActivity. It waits
 * until the gallery shows and its first photo has faded in, draws the window into a bitmap, and
 * writes that bitmap as a PNG next to an indented dump of the view tree. The 360x640 dp xhdpi
 * screen in @Config makes the picture 720 pixels wide.
 */
package com.zalralor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.devpackage.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import server.BackendServer;

/**
 * The app's start (README "Start"; not part of the test run): starts stubs/server, launches
 * HomeActivity under Robolectric and writes what the screen shows to target/start/home.png and its
 * view tree to target/start/home-views.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {
	@Test
	public void start() throws Exception {
		BackendServer server = Backend.start();
		try {
			// setup() takes the activity through create, start and resume, so its views exist
			// before the waits below.
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			View gallery = home.findViewById(com.zalralor.app_39169.R.id.gallery);
			// The gallery becomes visible once its feed has been answered.
			Backend.waitFor(() -> gallery.getVisibility() == View.VISIBLE);
			// the gallery's photos and the tiles' images, through Glide
			// the gallery's first photo, faded in
			Backend.waitFor(() -> !(((ImageView) ((ViewGroup) gallery).getChildAt(0)).getDrawable() instanceof BitmapDrawable));

			View decor = home.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			// a cross-fade runs from its first drawing: draw, let it finish, draw again
			decor.draw(new Canvas(shot));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			decor.draw(new Canvas(shot));
			File dir = new File("target/start");
			dir.mkdirs();
			try (FileOutputStream png = new FileOutputStream(new File(dir, "home.png"));
					PrintWriter tree = new PrintWriter(new File(dir, "home-views.txt"), "UTF-8")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, png);
				dump(decor, "", tree);
			}
			// The request list shows everything the screen fetched from the server.
			System.out.println("Start: wrote " + new File(dir, "home.png").getAbsolutePath() + " and home-views.txt; requests: " + server.requests);
		} finally {
			// Stopped in finally, so the port is freed even when a wait times out.
			server.stop();
		}
	}

	/**
	 * Writes one line per view, then recurses into its children with two more spaces of indent.
	 * Each line holds the class name, "#" and the id's entry name when the view has an id,
	 * position and size, GONE or INVISIBLE, and a TextView's quoted text or an ImageView's
	 * drawable class, e.g. ImageView [0,0 720x400] BitmapDrawable.
	 */
	private static void dump(View v, String indent, PrintWriter out) {
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String vis = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : v instanceof ImageView && ((ImageView) v).getDrawable() != null ? " " + ((ImageView) v).getDrawable().getClass().getSimpleName() : "";
		out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + " [" + v.getLeft() + "," + v.getTop()
				+ " " + v.getWidth() + "x" + v.getHeight() + "]" + vis + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ", out);
		}
	}
}
