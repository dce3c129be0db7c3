package com.example.xixihahatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Job 1: the app starts as Android starts it, through the launcher activity of the manifest.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static final File WAV = new File("/storage/emulated/0/TVemusave/ui/1.wav");

	static xixihahatv start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends xixihahatv> main = Class.forName(launch.getComponent().getClassName()).asSubclass(xixihahatv.class);
		return Robolectric.buildActivity(main, launch).setup().get();
	}

	static void delete(File f) {
		File[] in = f.listFiles();
		if (in != null) for (File c : in) delete(c);
		f.delete();
	}

	// ui/1.wav as the asset holds it
	static byte[] wav(Context context) throws Exception {
		try (ZipInputStream zip = new ZipInputStream(context.getAssets().open("emudata.zip"))) {
			while (!zip.getNextEntry().getName().equals("ui/1.wav"));
			return zip.readAllBytes();
		}
	}

	@Test
	public void startsFullScreenAsksPermissionAndUnpacksOnFirstRunOnly() throws Exception {
		delete(WAV.getParentFile().getParentFile());
		xixihahatv first = start();
		int flags = first.getWindow().getAttributes().flags;
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, first.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		assertEquals(321, shadowOf(first).getLastRequestedPermission().requestCode);
		assertArrayEquals(wav(first), Files.readAllBytes(WAV.toPath()));

		Files.write(WAV.toPath(), new byte[] {1});
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		xixihahatv again = start();
		assertNull(shadowOf(again).getLastRequestedPermission());
		assertArrayEquals(new byte[] {1}, Files.readAllBytes(WAV.toPath()));
	}

	@Test
	public void reportsAFailedUnpack() throws Exception {
		File save = WAV.getParentFile().getParentFile();
		delete(save);
		Files.write(save.toPath(), new byte[] {1});
		try {
			start();
			assertTrue(ShadowToast.getTextOfLatestToast().toString().contains(save.getPath()));
		} finally {
			save.delete();
		}
	}
}
