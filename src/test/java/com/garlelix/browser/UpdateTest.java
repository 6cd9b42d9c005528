/*
 * Robolectric tests of the update check in settings: the stub server either offers version 2.0 or
 * reports that the app is up to date. An offer shows UpdataDialog, whose OK button starts
 * UpdateService. The test then runs that service itself, checks the install intent it sends, and
 * checks a toast when a download fails.
 */
package com.garlelix.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.garlelix.browser.service.UpdateService;
import com.garlelix.browser.util.Constants;
import com.garlelix.browser.view.UpdataDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {

	static void waitForToast(final String text) throws Exception {
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Runs UpdateService as Android would for the intent that started it. */
	static void runService(Intent intent) {
		// Robolectric only records started services and does not run them, so the tests build one
		// and call onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		final File apk = new File(Constants.FILEROOT + "browser-2.0.apk");
		// The APK left by an earlier run is deleted so it cannot pass the byte comparison below.
		apk.delete();
		SetActivity set = SetTest.settings(Launch.browser());
		set.findViewById(R.id.update_layout).performClick();
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof UpdataDialog;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本升级:新版本 2.0", ((TextView) dialog.findViewById(R.id.warnTxt)).getText().toString().trim());

		dialog.findViewById(R.id.dialogOK).performClick();
		// Clicking OK only records the service start, and the URL it carries is checked before the
		// service is run.
		Intent service = shadowOf(set).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://api.example/download/browser-2.0.apk", service.getStringExtra("url"));
		runService(service);
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(Files.readAllBytes(new File(ApiServer.DATA_DIR + "download/browser-2.0.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void noNewerVersionAndFailedDownload() throws Exception {
		SetActivity set = SetTest.settings(Launch.browser());
		// newestVersion is a static field that the server reads on every request. It is set to
		// "1.0" so the server's version check finds nothing newer, and it is reset in finally so
		// other tests get version.json again.
		ApiServer.newestVersion = "1.0";
		try {
			set.findViewById(R.id.update_layout).performClick();
			waitForToast("已是最新版本");
		} finally {
			ApiServer.newestVersion = null;
		}
		// The server answers 404 for a file missing from its download folder, which gives the
		// failure toast.
		runService(new Intent(set, UpdateService.class).putExtra("url", "http://api.example/download/missing.apk"));
		waitForToast("下载失败");
	}
}
