/*
 * Drives the torch activity under Robolectric the way a user and the system would, through taps,
 * battery broadcasts, dialogs and started intents, and checks views, camera flash mode, sounds and
 * intents. Each test starts with launch, which sets whether the device reports a camera flash
 * before building the activity from the package's launcher intent, so that flag decides between
 * the camera torch and the screen light. Click and idle drain the main looper after each action,
 * so posted work and broadcasts finish before the assertions run. Several tests read the
 * activity's fields directly, and they reach camera by reflection.
 */
package tk.pelrolio.mytorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyTorchTest {

	/**
	 * The feature flag is set before setup(), which runs the activity through create and resume,
	 * so the value is already in place when the activity is created. The assertion on the launcher
	 * intent makes a wrong manifest launcher entry fail here, before any test step.
	 */
	private MyTorchActivity launch(boolean flash) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		Intent launch = pm.getLaunchIntentForPackage("tk.pelrolio.mytorch");
		assertEquals(MyTorchActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MyTorchActivity.class, launch).setup().get();
	}

	/**
	 * Gives the resource id that the button's current drawable was created from, so tests can
	 * compare it with R.drawable ids.
	 */
	private static int image(Activity a, int id) {
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Idling right after the click lets handlers posted by the click run before the caller
	 * asserts.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainScreenOpensFromLauncherWithAdAskedToLoad() {
		// The banner text shows that loadAd was called while the activity was set up.
		MyTorchActivity a = launch(false);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_mainScreen).getVisibility());
		assertEquals("Ad banner (stand-in)", text(a, R.id.adView));
	}

	@Test
	public void batteryShowsLevelAndAlternatesTemperatureUnit() {
		MyTorchActivity a = launch(false);
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 55)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 287);
		a.sendBroadcast(battery);
		idle();
		assertEquals("55%", text(a, R.id.tv_batterylevel));
		assertEquals("28.0 °C", text(a, R.id.tv_templevel));
		// An identical second broadcast switches the unit, and 28.0 × 9 / 5 + 32 gives the 82.4 °F
		// shown.
		a.sendBroadcast(battery);
		idle();
		assertEquals("82.4 °F", text(a, R.id.tv_templevel));
	}

	@Test
	public void torchTurnsOnAndOffWithClick() {
		MyTorchActivity a = launch(true);
		Camera camera = ReflectionHelpers.getField(a, "camera");
		// With a flash, the first tap sets torch mode, starts the preview, swaps the button to the
		// off image and plays the on sound. The second tap undoes the camera and image changes.
		click(a, R.id.imageButton_on);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(R.drawable.off, image(a, R.id.imageButton_on));
		assertTrue(shadowOf(a.sp).wasResourcePlayed(R.raw.onsound));
		click(a, R.id.imageButton_on);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).isPreviewing());
		assertEquals(R.drawable.on, image(a, R.id.imageButton_on));
	}

	@Test
	public void screenLightChangesColourAndReturns() {
		// Without a flash the blink row stays gone and the on button opens the full-screen light
		// instead.
		MyTorchActivity a = launch(false);
		View light = a.findViewById(R.id.ll_flashScreen);
		assertEquals(View.GONE, a.findViewById(R.id.ll_blink).getVisibility());
		click(a, R.id.imageButton_on);
		assertEquals(View.VISIBLE, light.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_mainScreen).getVisibility());
		// Taps on the light alternate between white and another colour, and button_white brings
		// back white from either state.
		click(a, R.id.ll_flashScreen);
		assertEquals(Color.WHITE, ((ColorDrawable) light.getBackground()).getColor());
		click(a, R.id.ll_flashScreen);
		assertNotEquals(Color.WHITE, ((ColorDrawable) light.getBackground()).getColor());
		click(a, R.id.button_white);
		assertEquals(Color.WHITE, ((ColorDrawable) light.getBackground()).getColor());
		click(a, R.id.imageButton_flashExit);
		assertEquals(View.INVISIBLE, light.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_mainScreen).getVisibility());
	}

	@Test
	public void blinkSignalRunsAtPickedFrequencyAndStops() throws Exception {
		MyTorchActivity a = launch(true);
		Camera camera = ReflectionHelpers.getField(a, "camera");
		// Cancelling the frequency dialog must leave pickedValue at 0 and the timer at " OFF ",
		// even though the picker was moved to 5.
		click(a, R.id.ll_blink);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set Signal Frequency", shadowOf(dialog).getTitle().toString());
		assertEquals(1, a.picker.getMinValue());
		assertEquals(9, a.picker.getMaxValue());
		a.picker.setValue(5);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(" OFF ", text(a, R.id.tv_timer));
		assertEquals(0, a.pickedValue);

		click(a, R.id.ll_blink);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		a.picker.setValue(5);
		// Only the positive button applies the picked value. Frequency 5 then shows "Freq : 5",
		// and starting the blink yields a Duration of 250 and a live thread.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Freq : 5", text(a, R.id.tv_timer));
		click(a, R.id.imageButton_on);
		assertEquals(250, a.Duration);
		assertTrue(a.myThread.isAlive());
		// While the blink runs its row is not clickable, so the frequency can't be changed
		// mid-signal.
		assertFalse(a.findViewById(R.id.ll_blink).isClickable());
		// Stopping must end the thread, turn the flash and preview off, reset the timer and make
		// the row clickable again.
		click(a, R.id.imageButton_on);
		assertFalse(a.myThread.isAlive());
		assertEquals(" OFF ", text(a, R.id.tv_timer));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(a.findViewById(R.id.ll_blink).isClickable());
		// Once the blink is stopped, the next tap is a plain torch and no longer a signal.
		click(a, R.id.imageButton_on);
		assertFalse(a.is_blinkOn);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

		click(a, R.id.ll_blink);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(a, R.id.imageButton_on);
		assertTrue(a.myThread.isAlive());
		// onDestroy must end the blink thread. The bounded join makes a thread that never stops
		// fail the test instead of hanging it.
		a.onDestroy();
		a.myThread.join(5000);
		assertFalse(a.myThread.isAlive());
	}

	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void busyCameraFallsBackToScreenLight() {
		// The flash is reported, but opening the camera fails, so the blink row is hidden and the
		// on button falls back to the screen light.
		MyTorchActivity a = launch(true);
		assertEquals(View.GONE, a.findViewById(R.id.ll_blink).getVisibility());
		click(a, R.id.imageButton_on);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_flashScreen).getVisibility());
	}

	@Test
	public void soundButtonSwitchesSilentModeAndSilencesClick() {
		MyTorchActivity a = launch(false);
		click(a, R.id.imageButton_sound);
		assertEquals("Silent Mode", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.musicoff, image(a, R.id.imageButton_sound));
		// In silent mode the on tap must not play the on sound.
		click(a, R.id.imageButton_on);
		assertFalse(shadowOf(a.sp).wasResourcePlayed(R.raw.onsound));
		click(a, R.id.imageButton_sound);
		assertEquals("Normal Mode", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.musicon, image(a, R.id.imageButton_sound));
	}

	@Test
	public void infoPanelTogglesAndIsKeptForNextLaunch() {
		MyTorchActivity a = launch(false);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_info).getVisibility());
		assertEquals(R.drawable.down, image(a, R.id.imageButton_menu));
		click(a, R.id.imageButton_menu);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_info).getVisibility());
		assertEquals(R.drawable.up, image(a, R.id.imageButton_menu));
		// The second launch runs in the same application, so the panel state stored by the first
		// activity is what the new one reads on creation.
		MyTorchActivity next = launch(false);
		assertEquals(View.VISIBLE, next.findViewById(R.id.ll_info).getVisibility());
		assertEquals(R.drawable.up, image(next, R.id.imageButton_menu));
	}

	/**
	 * Resolving the started intent through the package manager checks where it would really land,
	 * and the dialog activity is then built from that same intent.
	 */
	private Developer_dialog openAbout() throws Exception {
		MyTorchActivity a = launch(false);
		click(a, R.id.imageButton_info);
		Intent about = shadowOf(a).getNextStartedActivity();
		String name = a.getPackageManager().resolveActivity(about, 0).activityInfo.name;
		assertEquals(Developer_dialog.class.getName(), name);
		return Robolectric.buildActivity(Developer_dialog.class, about).setup().get();
	}

	@Test
	public void aboutOpensDeveloperDialogByItsAction() throws Exception {
		Developer_dialog d = openAbout();
		assertEquals("Get more", text(d, R.id.button_getMore));
		assertEquals("Share it", text(d, R.id.button_shareIt));
	}

	@Test
	public void getMoreOpensStorePage() throws Exception {
		Developer_dialog d = openAbout();
		click(d, R.id.button_getMore);
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.mantras", view.getDataString());
	}

	@Test
	public void shareOpensChooserWithAppText() throws Exception {
		Developer_dialog d = openAbout();
		click(d, R.id.button_shareIt);
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The send intent travels inside the chooser as EXTRA_INTENT, so it is unwrapped before
		// its type, subject and text are checked.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Simple Bright Torch", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("torch app"));
	}

	@Test
	public void exitFinishesAndEndsProcess() {
		MyTorchActivity a = launch(false);
		// This security manager allows every permission check but turns System.exit into an
		// exception carrying the status. That lets the test see exit(0) without the JVM stopping,
		// and the finally block removes it so later tests run normally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.findViewById(R.id.imageButton_exit).performClick();
			// Reaching this line means the click returned without trying to exit.
			fail("System.exit was not called");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// The exception leaves the click handler at the exit call, so isFinishing being true shows
		// finish ran before it.
		assertTrue(a.isFinishing());
	}
}
