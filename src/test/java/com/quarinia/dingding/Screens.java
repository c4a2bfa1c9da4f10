package com.quarinia.dingding;

import static com.quarinia.dingding.AppRun.logInOn;
import static com.quarinia.dingding.AppRun.loginScreen;
import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.shown;
import static com.quarinia.dingding.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quarinia.dingding.dao.city.CityInfo;
import com.quarinia.dingding.ui.login.LoginActivity;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.main.fragment.MainFragment;
import com.quarinia.dingding.ui.newfound.NewFoundActivity;
import com.quarinia.dingding.ui.newfound.fragment.NewFoundFragment;
import com.quarinia.dingding.ui.userinfo.CityListActivity;
import com.quarinia.dingding.ui.userinfo.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** What the profile and application tests share: the dashboard, pictures picked or taken and cropped, dialogs. */
public final class Screens {

	private Screens() {
	}

	/** The numbers newPhone hands out in this JVM: one after the other, from a random start. */
	private static final AtomicInteger PHONES = new AtomicInteger(new Random().nextInt(1000000));

	/** A phone number 13908xxxxxx not used before on the stand-in (no test uses a fixed one there). */
	public static String newPhone() {
		return "13908" + String.format("%06d", PHONES.getAndIncrement() % 1000000);
	}

	/** Opens the dashboard as the main screen's title button does; returns its fragment. */
	public static NewFoundFragment dashboard(MainActivity main) {
		waitFor(() -> shown(main, MainFragment.class) != null, 5000);
		shown(main, MainFragment.class).getRightButton().performClick();
		NewFoundActivity found = next(NewFoundActivity.class);
		waitFor(() -> shown(found, NewFoundFragment.class) != null, 5000);
		return shown(found, NewFoundFragment.class);
	}

	/** Logs out with the dashboard's footer button; returns the login screen that follows. */
	public static LoginActivity logOut(NewFoundFragment dash) {
		ListView list = dash.getView().findViewById(R.id.menu_lsv);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(1).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
		return loginScreen();
	}

	/** Logs out from the dashboard and in again on the login screen that follows. */
	public static void logInAgain(NewFoundFragment dash, String phone) {
		logInOn(logOut(dash), phone, "secret12");
	}

	/** Waits until the screen of the class is shown on top in the activity; returns it. */
	public static <T extends Fragment> T open(FragmentActivity a, Class<T> cls) {
		waitFor(() -> shown(a, cls) != null && !shown(a, cls).isHidden(), 5000);
		return shown(a, cls);
	}

	/** Waits until the screen has left (popped from the back stack). */
	public static void closed(Fragment f) {
		waitFor(() -> f.getActivity() == null, 10000);
	}

	/** A PNG of the given size and colour, as a gallery or a camera would leave it. */
	public static File png(File file, int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, rgb);
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Answers the gallery the host started last with a PNG file of the colour, then crops it. */
	public static void pick(FragmentActivity host, int rgb) throws IOException {
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File f = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + rgb + ".png"), 400, 300, rgb);
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		crop(host);
	}

	/**
	 * Answers the gallery the host started last with a picture its own provider has no row for:
	 * reported, the cursor closed, nothing cropped.
	 */
	public static void pickGone(FragmentActivity host) {
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://gallery/images/1");
		RoboCursor none = new RoboCursor();
		none.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		shadowOf(host.getContentResolver()).setCursor(uri, none);
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(none.isClosed());
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	/** The activity intent the app started last (taken off the queue AppRun.next reads). */
	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Answers the camera the host started last: the photo is left where EXTRA_OUTPUT says, then cropped. */
	public static void take(FragmentActivity host, int rgb) throws IOException {
		Intent camera = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 400, rgb);
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
		crop(host);
	}

	/** Confirms the crop screen the host started last and hands its result back. */
	public static void crop(FragmentActivity host) {
		Intent request = started();
		assertEquals(CropImageActivity.class.getName(), request.getComponent().getClassName());
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
		crop.getRightButton().performClick();
		shadowOf(host).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** Chooses the named regions one level after the other on the city list the request opens; returns it finished. */
	public static CityListActivity city(Intent request, String... names) {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, request).setup().get();
		ListView list = cities.findViewById(R.id.citylist);
		for (String name : names) {
			int count = list.getAdapter().getCount();
			int i = 0;
			while (!name.equals(((CityInfo) list.getAdapter().getItem(i)).getRegionname()))
				i++;
			list.performItemClick(null, i, i);
			waitFor(() -> cities.isFinishing() || list.getAdapter().getCount() != count, 10000);
		}
		assertTrue(cities.isFinishing());
		return cities;
	}

	/** Clicks an item of the list dialog shown last. */
	public static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Types into the input dialog shown last and confirms it. */
	public static void input(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
