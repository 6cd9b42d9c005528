/*
 * Tests the skin picker reached through the browser menu and settings. It covers choosing built-in
 * skins, adding a picture cut by ClipImageActivity, deleting skins, and input arriving before the
 * grid's list is loaded. openSkins sets the shared fields and waits until the grid has one child
 * per adapter item, so cell() can index children directly. Colours are compared by sampling
 * drawables at fractional positions with px and allowing each RGB channel to differ by less than
 * 12, which leaves room for JPEG and blur changes. skinColour uses pixel (5,5) of a skin's stored
 * file as its reference colour.
 */
package com.garlelix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garlelix.browser.util.Constants;
import com.garlelix.browser.util.Util;
import com.garlelix.browser.view.ClipView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinTest {

	BrowserActivity browser;
	SkinActivity skins;
	GridView grid;

	/** Browser, menu, 设置, skin_layout; waits for the grid. */
	void openSkins() throws Exception {
		browser = Launch.browser();
		SetActivity set = SetTest.settings(browser);
		set.findViewById(R.id.skin_layout).performClick();
		skins = Launch.next(set, SkinActivity.class);
		grid = (GridView) skins.findViewById(R.id.skin_gridview);
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The looper keeps running until the adapter exists and every item has a laid-out
				// child.
				return grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount();
			}
		});
	}

	View cell(int position) {
		return grid.getChildAt(position);
	}

	static int px(Drawable d, float fx, float fy) {
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// fx and fy are fractions of the size: 0.5 on a 1080x1920 bitmap samples (540, 960). The
		// cast truncates, so a fraction of 1 would fall one past the last pixel.
		return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
	}

	static void assertColour(int expected, int actual) {
		// Alpha is ignored; the failure message shows both colours in hex.
		assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
				Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	static int skinColour(String name) {
		return BitmapFactory.decodeFile(Constants.BGFILEDIR + name).getPixel(5, 5);
	}

	@Test
	public void choosingSkinsSetsBackgroundsAndCachesBlur() throws Exception {
		openSkins();
		File greenBlur = new File(Constants.BGBLURREDFILEDIR + "skin_green.jpg");
		// Green's blurred file is deleted first, so choosing green must write it again.
		greenBlur.delete();
		// Cell 2 is green: the grid follows the TABLE_SKIN order of blue, default, green.
		HomePagesTest.tap(grid, 2);
		assertTrue(greenBlur.exists());
		assertEquals("skin_green.jpg", MainApplication.preferences.getString("skin_name", ""));
		Drawable greenBlurred = MainApplication.blurredBg;
		assertSame(greenBlurred, skins.findViewById(R.id.parentview).getBackground());
		assertSame(MainApplication.bg, browser.all_layout.getBackground());
		// The plain and the blurred background both keep the skin's colour at their centre, and
		// the blurred bitmap is as wide as the display in pixels.
		assertColour(skinColour("skin_green.jpg"), px(MainApplication.bg, 0.5f, 0.5f));
		assertColour(skinColour("skin_green.jpg"), px(greenBlurred, 0.5f, 0.5f));
		assertEquals(skins.getResources().getDisplayMetrics().widthPixels, ((BitmapDrawable) greenBlurred).getBitmap().getWidth());

		// A cached blurred file is taken as it is: blue's cache now holds green's blur.
		Util.copyFile(greenBlur.getPath(), Constants.BGBLURREDFILEDIR + "skin_blue.jpg");
		HomePagesTest.tap(grid, 0);
		assertEquals("skin_blue.jpg", MainApplication.preferences.getString("skin_name", ""));
		assertColour(skinColour("skin_blue.jpg"), px(MainApplication.bg, 0.5f, 0.5f));
		// The blurred background was read from the copied file, so it shows green while bg shows
		// blue.
		assertColour(skinColour("skin_green.jpg"), px(MainApplication.blurredBg, 0.5f, 0.5f));

		// green again, its file gone: the drawables this screen made before
		greenBlur.delete();
		HomePagesTest.tap(grid, 2);
		// The same drawable object comes back even though its file is gone, which is why
		// assertSame is used.
		assertSame(greenBlurred, MainApplication.blurredBg);
		assertSame(greenBlurred, skins.findViewById(R.id.parentview).getBackground());
		new File(Constants.BGBLURREDFILEDIR + "skin_blue.jpg").delete(); // a later launch blurs both again
	}

	@Test
	public void ownSkinIsClippedAddedAndApplied() throws Exception {
		openSkins();
		// title_fvn starts a chooser for any image. peek leaves the request queued, so it can be
		// answered with receiveResult.
		skins.findViewById(R.id.title_fvn).performClick();
		Intent chooser = shadowOf(skins).peekNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_GET_CONTENT + " image/*",
				chooser.getAction() + " " + pick.getAction() + " " + pick.getType());

		// 1200x400 in four quarters: red, green above; blue, white below
		Bitmap picture = Bitmap.createBitmap(1200, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE };
		Paint paint = new Paint();
		for (int i = 0; i < 4; i++) {
			paint.setColor(colours[i]);
			// Quarter i covers x from (i % 2) * 600 and y from (i / 2) * 200, each 600 by 200. For
			// example, i = 2 (blue) spans x 0-600 and y 200-400.
			canvas.drawRect(i % 2 * 600, i / 2 * 200, i % 2 * 600 + 600, i / 2 * 200 + 200, paint);
		}
		File file = new File(Constants.FILEROOT, "myskin.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// Quality 100 keeps the quarter colours within assertColour's tolerance.
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		shadowOf(skins).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		ClipImageActivity clip = Launch.next(skins, ClipImageActivity.class);
		Launch.idle();
		View frame = clip.findViewById(R.id.clipview);
		// The box is the frame minus a border on each side, and its height keeps the frame's
		// aspect: boxWidth * height / width.
		int boxWidth = frame.getWidth() - 2 * ClipView.BORDERDISTANCE;
		int boxHeight = (int) (boxWidth / ((float) frame.getWidth() / frame.getHeight()));
		clip.findViewById(R.id.title_fvn).performClick();
		assertTrue(clip.isFinishing());

		// The picture's 400 px height fills the box, which covers 400 * boxWidth / boxHeight of
		// its width around its middle.
		Bitmap clipped = BitmapFactory.decodeFile(Constants.BGFILEDIR + "myskin.jpg");
		// The picture's height maps to the box height, so the cut is 400 * boxWidth / boxHeight
		// wide. A 900x450 box, for instance, takes 800 px. The check allows 1 px either way.
		assertEquals(400f * boxWidth / boxHeight, clipped.getWidth(), 1);
		assertEquals(400, clipped.getHeight());
		BitmapDrawable shown = new BitmapDrawable(clipped);
		float w = clipped.getWidth(), h = clipped.getHeight();
		// The cut is centred on the picture's middle, where the four quarters meet, so samples a
		// few pixels off the centre fall in each quarter. The corner samples sit inside red and
		// white.
		assertColour(Color.RED, px(shown, 2 / w, 2 / h));
		assertColour(Color.RED, px(shown, 0.5f - 4 / w, 0.5f - 4 / h));
		assertColour(Color.GREEN, px(shown, 0.5f + 4 / w, 0.5f - 4 / h));
		assertColour(Color.BLUE, px(shown, 0.5f - 4 / w, 0.5f + 4 / h));
		assertColour(Color.WHITE, px(shown, 1 - 3 / w, 1 - 3 / h));

		// The clip screen's result intent is handed back to the skin screen as the answer to its
		// pending request.
		shadowOf(skins).receiveResult(shadowOf(skins).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(clip).getResultIntent());
		Launch.idle();
		// The new skin is appended after the three built-ins; the grid then shows four cells, and
		// the label drops the file extension.
		assertEquals("skin_blue.jpg skin_default.jpg skin_green.jpg myskin.jpg", Launch.rows("SELECT name FROM TABLE_SKIN ORDER BY id"));
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("myskin", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.skin_msg)).getText());
		// The added skin is applied at once: bg is the clipped bitmap, whose lower right is white.
		assertEquals("myskin.jpg", MainApplication.preferences.getString("skin_name", ""));
		assertEquals(clipped.getWidth(), ((BitmapDrawable) MainApplication.bg).getBitmap().getWidth());
		assertColour(Color.WHITE, px(MainApplication.bg, 0.9f, 0.9f));
		assertSame(MainApplication.blurredBg, skins.findViewById(R.id.parentview).getBackground());
	}

	@Test
	public void albumAndKeysBeforeTheGridLoads() throws Exception {
		SetActivity set = SetTest.settings(Launch.browser());
		set.findViewById(R.id.skin_layout).performClick();
		skins = Launch.next(set, SkinActivity.class);
		ReflectionHelpers.setField(skins, "adapter_Skin", null); // the worker's list not there yet
		skins.findViewById(R.id.title_fvn).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(skins).getNextStartedActivityForResult().intent.getAction());
		// A volume key leaves the screen open, while back finishes it even though the list is
		// missing.
		skins.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(skins.isFinishing());
		skins.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(skins.isFinishing());
	}

	@Test
	public void deleteModeDeletesOnlySkinsNotInUse() throws Exception {
		openSkins();
		HomePagesTest.tap(grid, 1); // skin_default in use
		// A long press enters delete mode.
		cell(0).performLongClick();
		Launch.idle();
		View inUse = cell(1).findViewById(R.id.delete_img);
		View other = cell(0).findViewById(R.id.delete_img);
		// The skin in use keeps its delete icon hidden; the others show theirs.
		assertEquals(View.INVISIBLE + " " + View.VISIBLE, inUse.getVisibility() + " " + other.getVisibility());
		inUse.performClick();
		assertEquals("正在使用中无法删除！", ShadowToast.getTextOfLatestToast());
		other.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该主题！", ((TextView) ask.findViewById(R.id.warnTxt)).getText().toString());
		// Cancelling the dialog keeps all three rows.
		ask.findViewById(R.id.bt_cancel).performClick();
		Launch.idle();
		assertEquals("skin_blue.jpg skin_default.jpg skin_green.jpg", Launch.rows("SELECT name FROM TABLE_SKIN ORDER BY id"));
		other.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogOK).performClick();
		// The confirmed delete is polled for until the grid shrinks to two cells; then only
		// default and green remain in the table.
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		assertEquals("skin_default.jpg skin_green.jpg", Launch.rows("SELECT name FROM TABLE_SKIN ORDER BY id"));
	}
}
