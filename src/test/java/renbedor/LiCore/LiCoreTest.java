/*
 * Robolectric tests that drive the SDK end to end through ExampleActivity against a local
 * in-memory HTTP back end on port 18080. They then check the back end's records, the shared
 * preferences, the cache files and LiCore's static state. Each test gets a fresh back end in setUp
 * and a LiCore.onDestroy in tearDown. start() also resets LiCore first, so one test can start
 * several times to imitate relaunches that keep preferences and back-end records. The helpers read
 * and write back-end records under its lock, and await polls a condition while running the main
 * looper.
 */
package renbedor.LiCore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static renbedor.LiCore.communication.LiRequestConst.*;

import android.Manifest;
import android.app.Application;
import android.content.*;
import android.content.res.*;
import android.location.*;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.renbedor.Chartboost.LiChartboostManager;
import com.renbedor.Promotion.*;
import com.renbedor.RenbedorManager.LiManager;
import com.renbedor.User.User;
import com.renbedor.example.ExampleActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.zip.*;

import javax.xml.parsers.DocumentBuilderFactory;

import renbedor.LiCore.communication.LiObjRequest;
import renbedor.LiCore.promotion.sessions.*;
import renbedor.LiJson.LiJSONException;
import renbedor.kit.IAP.managers.LiIAPmanagerInterface;
import stubs.RenbedorBackend;

@RunWith(RobolectricTestRunner.class)
public class LiCoreTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final LiSharedPrefrences prefs = new LiSharedPrefrences(app);
	private RenbedorBackend backend;

	@Before
	public void setUp() throws Exception {
		// Each test binds port 18080 anew, so tearDown must stop this server or the next test's
		// bind fails.
		backend = new RenbedorBackend(18080);
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
	}

	@After
	public void tearDown() {
		LiCore.onDestroy();
		// Null when the test itself stopped the back end to make it unreachable.
		if (backend != null) {
			backend.stop();
		}
	}

	/**
	 * Polls for up to 10 seconds and runs pending main-looper tasks between checks, so callbacks
	 * posted to the main thread get delivered; on timeout it returns quietly and leaves the
	 * following assertion to fail.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static ExampleActivity start() throws InterruptedException {
		// Clears LiCore's static state, so each call is a fresh initialization like an app
		// relaunch, while preferences and back-end records survive.
		LiCore.onDestroy();
		// setup() runs onCreate, onStart and onResume, so LiManager.initialize, Renbedor.onStart
		// and Renbedor.onResume all happen here.
		ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		await(() -> example.result != null);
		return example;
	}

	private Object field(String className, String id, String key) {
		// The lock is the back end object itself, which is also what its synchronized request
		// handler locks while it changes records on the server thread.
		synchronized (backend) {
			// A missing class or record gives null instead of throwing.
			return backend.records.getOrDefault(className, Map.of()).getOrDefault(id, Map.of()).get(key);
		}
	}

	private void put(String className, String id, String key, Object value) {
		synchronized (backend) {
			// Creates the class table and the record as needed, so tests can seed data before
			// start().
			backend.records.computeIfAbsent(className, k -> new LinkedHashMap<>()).computeIfAbsent(id, k -> new LinkedHashMap<>()).put(key, value);
		}
	}

	private String pref(String key) {
		return prefs.getStringValueFromSharedPref(key);
	}

	@Test
	public void firstStartRegistersTheDevice() throws Exception {
		ExampleActivity example = start();
		await(() -> field("User", pref(getSpRenbedorUserId()), "UserAppVersion") != null);
		System.out.println(example.result + "; user " + LiCore.manager.getRenbedorUserID() + "; UserAppVersion "
				+ field("User", LiCore.manager.getRenbedorUserID(), "UserAppVersion"));
		assertEquals("onCompleteInitialize", example.result);
		assertEquals(pref(getSpRenbedorUserId()), LiCore.manager.getRenbedorUserID());
		assertTrue(prefs.getBoolValueFromSharedPref(getSpDeviceDidRegistered()));
		// Compared as a Double because the back end parses any number that is not a plain integer
		// as Double; a Long would not equal 1.23.
		assertEquals(1.23, field("User", LiCore.manager.getRenbedorUserID(), "UserAppVersion"));
	}

	@Test
	public void laterStartLoadsTheStoredUser() throws Exception {
		start();
		await(() -> pref(getDeviceToken()) != null);
		String token = pref(getDeviceToken());
		put("User", pref(getSpRenbedorUserId()), "UserName", "Dana");
		put("Inventory", pref(getSpRenbedorUserId()), "Coins", 5);
		// The second start must still complete with a version name that carries a non-numeric
		// suffix.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.3-beta";
		assertEquals("onCompleteInitialize", start().result);
		// One User record means the relaunch made no second user; the back end only adds one for a
		// REGISTER with an unknown UDID.
		assertEquals(1, backend.records.get("User").size());
		// Name and coins were seeded in the back end after the first start, so these prove that
		// the second start fetched the user and the inventory.
		assertEquals("Dana", LiCoreManager.getCurrentUser().UserName);
		assertEquals(5, LiIAPmanagerInterface.getInstance().inventory.getInt("Coins"));
		assertEquals(token, pref(getDeviceToken()));
		// One count per start, two here.
		assertEquals(2, prefs.getLongValueFromSharedPref(LiSessionManager.SESSION_COUNT));
	}

	@Test
	public void backEndDownFailsTheFirstStart() throws Exception {
		// With nothing listening on the port, the very first start cannot register.
		backend.stop();
		backend = null;
		ExampleActivity example = start();
		assertEquals("onFailure COMMUNICATION_ERROR: Renbedor first init must have internet connnection", example.result);
		assertEquals("Failed initializing In app Store", example.storeError);
		try {
			// With no back end, getServerTime throws a COMMUNICATION_ERROR.
			LiCore.getServerTime();
			fail();
		} catch (LiErrorHandler e) {
			assertEquals(LiErrorHandler.RenbedorResponse.COMMUNICATION_ERROR, e.getErrorType());
		}
	}

	@Test
	public void updateMadeOfflineIsSentAtTheNextStart() throws Exception {
		start();
		String userID = pref(getSpRenbedorUserId());
		// Kept so its records can be copied into the next server, which starts empty on the same
		// port.
		RenbedorBackend down = backend;
		down.stop();
		backend = null;
		// The version changes while the back end is down, so the resulting update has to be kept
		// for later.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.4";
		assertEquals("onCompleteInitialize", start().result);
		// Waits until the kept-requests store holds the unsent request.
		await(() -> LiCore.manager.getDatasource().getKeptRequests().getCount() > 0);
		backend = new RenbedorBackend(18080);
		backend.records.putAll(down.records);
		// At this third start the kept update is expected to reach the back end.
		start();
		await(() -> Double.valueOf(1.24).equals(field("User", userID, "UserAppVersion")));
		assertEquals(1.24, field("User", userID, "UserAppVersion"));
	}

	@Test
	public void tamperedPrefsAreClearedAndTheDeviceRegistersAgain() throws Exception {
		start();
		String userID = pref(getSpRenbedorUserId());
		await(() -> pref(getDeviceToken()) != null);
		// Overwrites the stored user ID in the preferences file directly, behind the SDK's back.
		app.getSharedPreferences(getPrefsName(), 0).edit().putString(getSpRenbedorUserId(), "someone").commit();
		start();
		// After re-registering, REGISTER finds the existing user by UDID, so the original ID comes
		// back and no second User is made.
		assertEquals(userID, pref(getSpRenbedorUserId()));
		assertEquals(1, backend.records.get("User").size());
	}

	@Test
	public void absentOrMalformedConfigFallsBackToTheDefaults() throws Exception {
		// Null builds an APK with no RenbedorConfig.xml, since its only entry is named
		// assets/none; the other value is a truncated plist that cannot be parsed.
		for (String config : new String[] { null, "<plist><dict>" }) {
			File apk = File.createTempFile("config", ".apk");
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
				zip.putNextEntry(new ZipEntry(config == null ? "assets/none" : "assets/RenbedorConfig.xml"));
				zip.write(String.valueOf(config).getBytes());
			}
			// An AssetManager that reads only this temporary APK, handed to the SDK through the
			// wrapper below.
			AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
			ExampleActivity example = new ExampleActivity();
			// Resets static state left by earlier rounds, so the asserts reflect only this
			// configuration.
			LiCore.onDestroy();
			LiCore.configurationMap = null;
			LiChartboostManager.chartboost = null;
			ShadowLog.clear();
			LiManager.initialize(new ContextWrapper(app) {
				public AssetManager getAssets() {
					return assets;
				}

				// Returning the wrapper keeps the SDK on the custom assets even when it asks for
				// the application context.
				public Context getApplicationContext() {
					return this;
				}
			}, example);
			await(() -> example.result != null);
			// Either callback will do; initialization only has to finish.
			assertNotNull(example.result);
			assertFalse(ShadowLog.getLogsForTag("LiCore: INITIALIZE").isEmpty());
			// Without a usable config, Facebook and Chartboost stay off, unlike a start with the
			// default config.
			assertNull(LiCore.fbManager);
			assertNull(LiChartboostManager.chartboost);
		}
	}

	@Test
	public void plistValuesOfEachKind() throws Exception {
		String plist = "<plist><dict><key>s</key><string>a b</string><key>i</key><integer>3</integer><key>r</key><real>3.2</real>"
				+ "<key>t</key><true/><key>f</key><false/></dict></plist>";
		// Every value kind comes back as text: <true/> becomes "true", and numbers keep their
		// written form, such as "3.2".
		assertEquals(Map.of("s", "a b", "i", "3", "r", "3.2", "t", "true", "f", "false"), LiUnityXMLParser.parsePlist(
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(plist.getBytes()))));
	}

	@Test
	public void serverTime() throws Exception {
		start();
		long first = LiCore.getServerTime();
		long second = LiCore.getServerTime();
		// The back end stamps every answer with its clock, so server time must lie within 5
		// seconds of the local clock and must not go backward between calls.
		assertTrue(Math.abs(first - System.currentTimeMillis()) < 5000 && second >= first);
	}

	@Test
	public void currentUser() throws Exception {
		LiCore.onDestroy();
		// Before any start, setting a user is refused.
		assertFalse(LiCore.setCurrentUser(new User()));
		start();
		String userID = LiCore.manager.getRenbedorUserID();
		assertNotNull(field("User", userID, "UDID"));
		// An unknown ID gets RECORD_NOT_FOUND from the back end and must leave the current user
		// unchanged.
		LiObjRequest.loadCurrentUser("nobody");
		assertEquals(userID, LiCore.manager.getRenbedorUserID());
		assertTrue(LiCore.setCurrentUser(null));
		// Clearing the user leaves an empty ID, not null.
		assertEquals("", LiCore.manager.getRenbedorUserID());
	}

	@Test
	public void resumeAfterDestroyInitializesAgain() throws Exception {
		ExampleActivity example = start();
		Renbedor.onResume(example);
		// Resuming an SDK that is already running must not start another initialization.
		assertFalse(LiCore.isProcessing);
		Renbedor.onDestroy();
		assertFalse(LiCore.isRenbedorServiceInitialized());
		// Cleared so that the await below sees only the callback of the re-initialization.
		example.result = null;
		Renbedor.onResume(example);
		await(() -> example.result != null);
		assertEquals("onCompleteInitialize", example.result);
	}

	@Test
	public void storeItemsAndPromotionsAreCached() throws Exception {
		put("StoreItem", "sword", "Price", 10);
		put("StoreItem", "shield", "Price", 20);
		put("Promotion", "spring", "Discount", 30);
		put("Promotion", "summer", "Discount", 40);
		// Seeded with a nonzero value so that the last assertion shows the start reset it.
		prefs.putLongValueToSharedPref(LiPromoManager.PROMOTION_VIEW_TODAY_COUNTER, 5);
		start();
		File iap = new File(app.getFilesDir(), LiFileCacher.IAP_FILE);
		File promotions = new File(app.getFilesDir(), LiFileCacher.PROMOTION_FILE);
		await(() -> iap.length() > 0 && promotions.length() > 0);
		// The back end returns records in insertion order, so the value 10 must precede 20 in the
		// cached file.
		assertTrue(new String(Files.readAllBytes(iap.toPath())).matches(".*10.*20.*"));
		assertTrue(new String(Files.readAllBytes(promotions.toPath())).matches(".*30.*40.*"));
		assertEquals(0, prefs.getLongValueFromSharedPref(LiPromoManager.PROMOTION_VIEW_TODAY_COUNTER));
	}

	@Test
	public void firstSessionOfADayOrAMonth() {
		// Set by hand because no activity is started in this test.
		LiCoreManager.mContext = app;
		for (int field : new int[] { Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.MILLISECOND }) {
			Calendar last = Calendar.getInstance();
			last.add(field, -1);
			// Set anew each round, so whatever the check stores does not carry into the next
			// round.
			prefs.putLongValueToSharedPref(LiCoreManager.LAST_SESSION_DATE, last.getTimeInMillis());
			LiCoreManager.CheckFirstSessionOfADay();
			assertEquals(field != Calendar.MILLISECOND, LiCoreManager.isFirstSessionForDay);
			// This is the first session of the month exactly when the moved date falls in another
			// month; for example, one day back from the 1st lands in the previous month.
			assertEquals(last.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH), LiCoreManager.isFirstSessionForThisMonth);
		}
	}

	@Test
	public void pushTokenReachesTheBackEnd() throws Exception {
		start();
		// The token reaches the back end after start returns, so wait for the field to appear.
		await(() -> field("User", pref(getSpRenbedorUserId()), "DeviceToken") != null);
		assertEquals(pref(getDeviceToken()), field("User", pref(getSpRenbedorUserId()), "DeviceToken"));
	}

	@Test
	public void locationReachesTheBackEnd() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(32.1);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		start();
		// There is no await, so the latitude must already be stored when initialization calls
		// back.
		assertEquals(32.1, field("User", pref(getSpRenbedorUserId()), "Latitude"));
	}

	@Test
	public void chartboostAndFacebookStartWhenEnabled() throws Exception {
		start();
		// With the default config, the SDK must hold the shared Chartboost instance and must have
		// made the Facebook manager.
		assertSame(Chartboost.sharedChartboost(), LiChartboostManager.chartboost);
		assertTrue(Promotion.isChartboostEnabled);
		assertNotNull(LiCore.fbManager);
	}

	@Test(expected = LiJSONException.class)
	public void malformedProfileSettingsThrow() throws Exception {
		// An unterminated JSON object must surface as LiJSONException.
		ProfileData.setProfileJson("{");
	}
}
