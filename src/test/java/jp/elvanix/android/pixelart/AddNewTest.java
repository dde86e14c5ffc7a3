/*
 * Drives AddNew under Robolectric against a test server and the app's database, checking the
 * listed rows, the stored purchase state and puzzle count, saved image files, dialogs, toasts and
 * the next activity. open() runs the activity's setup and idles the main looper, so LoadPackages
 * has finished before a test asserts. Rows are read by calling the adapter's getView, which builds
 * each row fresh.
 */
package jp.elvanix.android.pixelart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AddNewTest {

	private Context context;

	@Before
	public void setUp() {
		// The server must be up before open(), so LoadPackages can read the catalogue.
		TestServer.ensureStarted();
		context = RuntimeEnvironment.getApplication();
		// AsyncTasks run their background part at once, their result after idle().
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
	}

	@After
	public void tearDown() {
		// Billing is set unpaid again, so a test that sets it paid does not affect the next one.
		InAppBillingService.setPaid(false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AddNew open(boolean fromLetsEnjoy) {
		Intent intent = new Intent(context, AddNew.class).putExtra("fromLetsEnjoy", fromLetsEnjoy);
		// setup takes the activity through create, start and resume, which starts LoadPackages.
		AddNew activity = Robolectric.buildActivity(AddNew.class, intent).setup().get();
		idle();
		return activity;
	}

	private static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// A null convertView makes the adapter inflate and bind a new row.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String[] names(AddNew activity) {
		ListView list = (ListView) activity.findViewById(R.id.dblist_add_new);
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = text(row(activity, R.id.dblist_add_new, i), R.id.an_pkg_name);
		}
		return names;
	}

	private static void tap(AddNew activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.dblist_add_new);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(activity, R.id.dblist_add_new, i);
			if (text(row, R.id.an_pkg_name).equals(name)) {
				// Goes through onItemClick to onPackageClick; idle then runs DownloadPackage's
				// onPostExecute.
				list.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private void menu(AddNew activity, int buttonId) {
		activity.findViewById(R.id.buttonMenu).performClick();
		idle();
		// The latest dialog is the sort dialog the menu button just opened.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle();
	}

	/** Returns {purchased, number of puzzles} of the stored package. */
	private int[] stored(String pkgId) {
		// Column 9 is the purchased state, the same column getData reads.
		DBclass db = new DBclass(context).open();
		try {
			Cursor c = db.getPackageById(pkgId);
			c.moveToFirst();
			return new int[] { c.getInt(9), db.get_Puzzles_ByPkgID(pkgId).getCount() };
		} finally {
			db.close();
		}
	}

	@Test
	public void catalogueIsListedByReleaseDateBothWaysAndFilteredToNew() throws Exception {
		AddNew activity = open(false);
		// Descending release-date order, the default.
		assertArrayEquals(new String[] { "Four Seasons", "Fresh Fruit", "Night Sky", "Little Animals" }, names(activity));
		View fruit = row(activity, R.id.dblist_add_new, 1);
		// Size shows the puzzle count column, and a free package shows the free label.
		assertEquals("2", text(fruit, R.id.an_pkg_size));
		assertEquals(context.getString(R.string.free), text(fruit, R.id.an_purchased));
		assertNotNull(((BitmapDrawable) ((ImageView) fruit.findViewById(R.id.an_list_image)).getDrawable()).getBitmap());
		// Row 2 is unbought, so its state cell shows the price.
		assertEquals("$0.99", text(row(activity, R.id.dblist_add_new, 2), R.id.an_purchased));
		assertEquals(2, stored("1")[0]);
		assertEquals(0, stored("3")[0]);

		// Choosing release-date order switches to ascending, which reverses the list.
		LetsEnjoyTest.click(LetsEnjoyTest.restoredSortDialog(activity, R.id.buttonMenu), R.id.buttonRelease);
		assertArrayEquals(new String[] { "Little Animals", "Night Sky", "Fresh Fruit", "Four Seasons" }, names(activity));
		View dialog = LetsEnjoyTest.restoredSortDialog(activity, R.id.buttonMenu);
		// The list shows all packages, so the dialog offers to show new ones; choosing that keeps
		// two rows.
		assertEquals(context.getString(R.string.add_new_show_new), LetsEnjoyTest.label(dialog, R.id.buttonAllPackages));
		LetsEnjoyTest.click(dialog, R.id.buttonAllPackages);
		assertArrayEquals(new String[] { "Night Sky", "Fresh Fruit" }, names(activity));
		// Cancel keeps the filter as it was.
		menu(activity, R.id.buttonCancel);
		assertArrayEquals(new String[] { "Night Sky", "Fresh Fruit" }, names(activity));
	}

	@Test
	public void freePackageDownloadsAgainAndShowsInLetsEnjoy() {
		// Opened as if from LetsEnjoy, so back leads there.
		AddNew activity = open(true);
		tap(activity, "Fresh Fruit");
		// Downloading sets the state to 1 and stores two puzzles.
		assertArrayEquals(new int[] { 1, 2 }, stored("1"));
		assertTrue(new File(context.getFilesDir(), "pkg_fruit.png").length() > 0);
		assertEquals("Fresh Fruit " + context.getString(R.string.download_inform), ShadowToast.getTextOfLatestToast());
		assertEquals(context.getString(R.string.downloaded), text(row(activity, R.id.dblist_add_new, 1), R.id.an_purchased));

		// A second tap updates the stored puzzles, so the count stays at 2.
		tap(activity, "Fresh Fruit");
		assertArrayEquals(new int[] { 1, 2 }, stored("1"));
		DBclass db = new DBclass(context).open();
		// Stored columns 8 and 19 must equal the server's values after the update.
		Cursor c = db.getPuzzleById("101");
		c.moveToFirst();
		assertEquals("0020000200020201101111011", c.getString(8));
		assertEquals("cc000022aa22", c.getString(19));
		db.close();

		// The next intent is built into a real LetsEnjoy to check that it lists the download.
		activity.onBackPressed();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LetsEnjoy.class.getName(), next.getComponent().getClassName());
		LetsEnjoy enjoy = Robolectric.buildActivity(LetsEnjoy.class, next).setup().get();
		idle();
		View row = row(enjoy, R.id.dblist, 0);
		assertEquals("Fresh Fruit", text(row, R.id.le_pkg_name));
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.le_pkg_img)).getDrawable()).getBitmap());
		// Only one package has been downloaded, so LetsEnjoy lists one row.
		assertEquals(1, ((ListView) enjoy.findViewById(R.id.dblist)).getAdapter().getCount());
	}

	@Test
	public void paidPackageStaysLockedUntilBillingIsPaid() {
		AddNew activity = open(false);
		// Billing unpaid: a toast, and nothing stored.
		tap(activity, "Night Sky");
		assertEquals(context.getString(R.string.purchased_inform), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new int[] { 0, 0 }, stored("3"));

		// Billing paid: the item is marked owned and then downloaded.
		InAppBillingService.setPaid(true);
		tap(activity, "Night Sky");
		assertArrayEquals(new int[] { 1, 2 }, stored("3"));
		assertTrue(new File(context.getFilesDir(), "pkg_night.png").exists());
	}

	@Test
	public void itemsBillingReportsOwnedAreBoughtOnOpening() {
		// Bought before opening, so the purchases billing reports during LoadPackages include it.
		InAppBillingService.setPaid(true);
		InAppBillingService.purchase("jp.elvanix.pixelart.nightsky");
		AddNew activity = open(false);
		assertEquals(2, stored("3")[0]);
		// Row 2 in descending order is the bought package; its product id is not FREE, so it shows
		// purchased.
		assertEquals(context.getString(R.string.purchased), text(row(activity, R.id.dblist_add_new, 2), R.id.an_purchased));
	}

	@Test
	public void noConnectionShowsAlertAndChangesNothing() {
		// Opened online first, so the database holds the catalogue before the network is removed.
		AddNew activity = open(false);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		tap(activity, "Fresh Fruit");
		assertEquals(context.getString(R.string.connection_alert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Still free and owned, and no puzzles were stored.
		assertArrayEquals(new int[] { 2, 0 }, stored("1"));

		// Cleared so the next latest alert comes from the newly opened activity.
		ShadowAlertDialog.reset();
		activity = open(false);
		assertEquals(context.getString(R.string.connection_alert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Offline, all four rows come from the database alone.
		assertEquals(4, names(activity).length);
	}

	@Test
	public void backGoesToHomeUnlessOpenedFromLetsEnjoy() {
		// Not opened from LetsEnjoy, so back goes to Home and AddNew finishes.
		AddNew activity = open(false);
		activity.onBackPressed();
		assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
