/*
 * Starts the backend in-process, builds the launch activity ActivityLoad with MyApp, and waits 2
 * seconds for it to settle. It then prints that activity's class name and its visible non-empty
 * texts, found depth first, and renders its window to target/screens/<class>.png.
 */
package com.evdevik.android.taxi.passenger;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevik.android.taxi.passenger.activity.ActivityLoad;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the manifest's launcher activity with MyApp against the backend
 * stand-in, prints the screen reached and its visible texts, and saves target/screens/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		backend.Main.start();
		Activity activity = Robolectric.buildActivity(ActivityLoad.class).setup().get();
		AppTest.settle(2000);
		System.out.println("Screen reached: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
		System.out.println("Screenshot: " + screenshot(activity));
	}

	static void printTexts(View view) {
		// A hidden view's whole subtree is skipped, since its children cannot be seen either.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	static File screenshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Exact 480×800 measuring and layout make the image the same size whatever the window is.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		// Creates target/screens if it is missing, or the stream could not be opened.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
