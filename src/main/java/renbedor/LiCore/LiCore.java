/*
 * Starts the SDK: it reads an optional XML config from the app's assets, records the app and
 * schema versions in shared preferences, then startInit runs an AsyncTask that loads the local
 * profile, opens the database and starts worker threads for profile settings, device registration
 * and store setup. The device and store paths each end in doWhenFinished, and the second call runs
 * push registration, inventory loading and notifyInitComplete. notifyInitComplete posts to a
 * Handler that fires the init callback and starts a session. State is held in static fields,
 * mostly from LiCoreManager. initializeLiCore must run first because it sets mContext and
 * mActivityContext, which later steps read.
 */
package renbedor.LiCore;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import renbedor.LiCore.Udid.OpenUDID_manager;
import renbedor.LiCore.communication.LiObjRequest;
import renbedor.LiCore.communication.LiRequestConst;
import renbedor.LiCore.communication.LiUtility;
import renbedor.LiCore.promotion.sessions.LiSessionManager;
import renbedor.LiCore.promotion.sessions.ProfileData;
import renbedor.LiCore.sqlDB.database.LiCoreDBmanager;
import renbedor.LiJson.LiJSONException;
import renbedor.LiJson.LiJSONObject;
import renbedor.kit.IAP.Callbacks.LiCallbackIAPInitialize;
import renbedor.kit.IAP.managers.LiIAPmanagerInterface;
import renbedor.kit.facebook.LiFBmanager;

import com.renbedor.RenbedorManager.LiManager;
import com.renbedor.Chartboost.LiChartboostManager;
import com.renbedor.Promotion.LiPromoManager;
import com.renbedor.Promotion.Promotion;
import com.renbedor.User.User;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 *  Initialization Service for The Renbedor SDK
 */
final class LiCore extends LiCoreManager implements IFinishedTherad {

	/**
	 * Replaced by loadConfigFromXML only when the XML asset is found and parsed, and left
	 * untouched otherwise.
	 */
	protected static Map<String, String> configurationMap;
	private static final String TAG = "LiCore: ";
    /**
     * Compared case-insensitively in initializeLiCore with the stored schema version. Any
     * difference, or no stored value, stores this value and sets didInnerSchemaChanged.
     */
    public static final String INNER_VERSION = "3.0.5";
    /**
     * Started by loaderAndConfig. doInBackground joins it before the device and store threads
     * start, so the local profile is loaded before registration begins.
     */
    private static Thread tLoadProfile;
	/**
	 * Manager Constructor
	 */
	public LiCore() {
		if (mContext == null) {
		}
	}

    /**
     * Set Current User to be LiCoreManager
     * @param currentUser user to set
     * @return
     * <code>true</code> when current user set successfully <code>false</code> otherwise
     */
    public static boolean setCurrentUser(User currentUser) {
        // Returns false until getLiCore has created the singleton, so a user cannot be set before
        // initialization.
        if (manager == null) {
            return false;
        }
        LiCoreManager.currentUser = currentUser;
        return true;
    }

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Counts doWhenFinished calls and is reset to zero by startInit. Completion runs only when it
	 * reaches exactly 2, so a third call in the same run does nothing.
	 */
	private static int counterFinishedTThreadTasks = 0;

	/**
	 * Set in initializeLiCore from the negated stored flag. While true, doWhenFinished skips
	 * loading the user inventory.
	 */
	static boolean FirstRegister = true;

	/**
	 * Must be set before initializeLiCore to suppress the sandbox toast.
	 */
	public static boolean disableSandboxPopUp = false;

	/**
	 * Lazily created by getLiCore and set back to null by onDestroy, so the next getLiCore builds
	 * a new instance and reloads the config.
	 */
	public static LiCore manager = null;

	/**
	 * Return instance of LiCore
	 */
	protected static LiCore getLiCore() {
		if (manager == null) {
            try {
                // The config is loaded before any LiConfigInner flag is read, so isIAPenabled and
                // the sandbox log reflect the XML. A missing or broken file is only logged, and
                // construction still goes on.
                loadConfigFromXML();
            } catch (LiErrorHandler handler) {
                Log.w(TAG + "INITIALIZE",  "Configuration file NOT FOUND or TAMPERED!!");
            }
            // Read once when the singleton is created. Later config reloads do not change it until
            // onDestroy clears manager.
            isIAPenabled = LiConfigInner.isIAPEnabled();
			manager = new LiCore();
			LiLogger.log("INITIALIZE", "************************         Created LiCore        ************************");

			LiLogger.log("Versions",
					"Framework version = " + String.valueOf(3.2));
			LiLogger.log("Versions", "SDK version   = " + String.valueOf(LiConfigInner.getSDKVersion()));
            LiLogger.log("Versions", "Inner Schem Version = " + INNER_VERSION);
			LiLogger.log("Server", "Working on " + (LiConfigInner.isSandbox()?"Development":"Production")+ " Server");
            // Reads the optional reflective DevelopmentMode flag described at isDevelopmentServer.
            isDevelopmentServer();

			return manager;

		}
		return manager;
	}

	private static void loadConfigFromXML() throws LiErrorHandler {
		// Uses the static mContext, so initializeLiCore must assign it before getLiCore is first
		// called.
		loadConfigFromXML(mContext);
	}



	public static boolean loadConfigFromXML(Context mContext) throws LiErrorHandler {
		Document dom;
		try {
			LiLogger.log(TAG + "INITIALIZE", "LOADING CONFIGURATION FILE");
			// Only the root of the assets folder is listed, and the file name match ignores case.
			String[] assetsFileList = mContext.getAssets().list("");
			// Reset on every call, so a reload without the file clears a flag left over from an
			// earlier load.
			LiConfigInner.isUnity = false;
			for (String s : assetsFileList) {
				if (s.equalsIgnoreCase("RenbedorConfig.xml")) {
					LiConfigInner.isUnity = true;
					break;
				}
			}
			// A missing file is only a warning. The method then returns false without throwing and
			// keeps the old configurationMap.
			if (!LiConfigInner.isUnity) {
				Log.w(LiCore.TAG + "INITIALIZE", "XML Configuration file not found!!");
			}

			if (LiConfigInner.isUnity) {
				// parse using builder to get DOM representation of the XML
				// file
				InputStream xml_is = mContext.getAssets().open("RenbedorConfig.xml");
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				dom = builder.parse(xml_is);
				xml_is.close();

				// The map built by LiUnityXMLParser.parsePlist from the DOM replaces any earlier
				// configuration.
				configurationMap = LiUnityXMLParser.parsePlist(dom);
			}

		}

		catch (Resources.NotFoundException e) {
			// Failures are mapped to two errors. Resource-not-found and parser-setup failures
			// become RENBEDOR_CONFIG_NOT_FOUND, while SAX and IO failures become
			// ERROR_PARSING_RENBEDOR_CONFIG_FILE.
			LiLogger.logDebug(TAG + "INITIALIZE", "Configuration file not found");
			throw new LiErrorHandler(LiErrorHandler.RenbedorResponse.RENBEDOR_CONFIG_NOT_FOUND);
		} catch (ParserConfigurationException e) {
			LiLogger.logError(TAG + "INITIALIZE", "Configuration file not found");
			throw new LiErrorHandler(LiErrorHandler.RenbedorResponse.RENBEDOR_CONFIG_NOT_FOUND);
		} catch (SAXException e) {
			LiLogger.logError(TAG + "INITIALIZE", "Fail to parse configuration file");
			throw new LiErrorHandler(
					LiErrorHandler.RenbedorResponse.ERROR_PARSING_RENBEDOR_CONFIG_FILE);
		} catch (IOException e) {
			LiLogger.logError(TAG + "INITIALIZE", "Configuration file not found");
			throw new LiErrorHandler(
					LiErrorHandler.RenbedorResponse.ERROR_PARSING_RENBEDOR_CONFIG_FILE);
		}
		// Runs only when no exception was thrown. It also runs when the file is absent, in which
		// case it reads LiConfigInner as it stands.
		RENBEDOR_DEBUG = LiConfigInner.isRenbedorDebugEnabled();
		return LiConfigInner.isUnity;
	}

	protected static void initializeLiCore(Context context, String applicationKey, LiCallbackIAPInitialize iapInitialize) throws LiErrorHandler {
		// The application context is kept for long-lived use. The caller's context is kept
		// separately and is read for package info in refreshGameVersionsCodes. Both must be set
		// before getLiCore, which loads the config through mContext.
		mContext = context.getApplicationContext();
		mActivityContext = context;
		manager = LiCore.getLiCore();
		if (LiConfigInner.isSandbox() && ! disableSandboxPopUp){
			Toast.makeText(context, "Working in Sandbox Mode. \nRemember, Change LiConfig settings before uploading to Play Store", Toast.LENGTH_LONG).show();
		}
		RENBEDOR_APPLICATION_KEY = applicationKey;
        // Needs mActivityContext from above to read the package's versionCode and versionName.
        refreshGameVersionsCodes();
		mLiCallbackIAPInitialize = iapInitialize;

		// A false result from the signature check is only logged, and initialization continues.
		if (!getSharedPrefrences().verifySignSharedPref(LiRequestConst.getPrefsName())) {
			LiLogger.logWarning("LiCore:  initializeLiCore", " files tempared, User data cleared");
		}

        String innerVersion = getSharedPrefrences().getStringValueFromSharedPref(LiRequestConst.getSpInnerSchemaVersion());
        // A null value covers the first run, which is treated the same as a version change.
        if (innerVersion == null || !innerVersion.equalsIgnoreCase(INNER_VERSION)){
            getSharedPrefrences().putStringValueToSharedPref(LiRequestConst.getSpInnerSchemaVersion(), INNER_VERSION);
            didInnerSchemaChanged = true;
        }
		FirstRegister = !getSharedPrefrences().getBoolValueFromSharedPref(LiRequestConst.isNotFirstRegistration());

		// Strict mode is turned on only on API level 9 and above. Older devices just log that it
		// is off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			LiUtility.turnOnStrictMode();
			Log.d(TAG, "Strict Mode On");
		} else {
			Log.d(TAG, "Strict Mode Off");
		}
		// Touches the store manager singleton up front, before the worker thread in doInBackground
		// calls initStore.
		if (isIAPenabled)
			LiIAPmanagerInterface.getInstance();

        // Two checks must both pass before the ad SDK is initialized: the config flag, and the
        // reflective class lookup in isChartboostEnabled. The info line below is logged whenever
        // the config flag is on.
        if (LiConfigInner.isChartboostEnabled()) {
            if(isChartboostEnabled()) {
                // initialize the Chartboost instance
                LiChartboostManager.init();
            }
            else {
                LiLogger.logInfo(TAG,"To Use Chartboost, Please enable in LiConfig.EnableChartboost and add Chartboost library");
            }
            LiLogger.logInfo(TAG,"Chartboost support coming soon");
        }


		// Prevents a second concurrent run. notifyInitComplete clears isProcessing when a run
		// completes.
		if (!isProcessing)
			startInit();

	}

	private static void refreshGameVersionsCodes() {
		double storedGame;
		// The stored value is read before kGameBundleVersionName is recomputed, so the comparison
		// below sees the old and the new value.
		storedGame = getSharedPrefrences().getDoubleValueFromSharedPref(LiRequestConst.gameAppVersion());
        try {
			kGameBundleCode = mActivityContext.getPackageManager().getPackageInfo(mActivityContext.getPackageName(), 0).versionCode;

            String versionName= mActivityContext.getPackageManager().getPackageInfo(mActivityContext.getPackageName(), 0).versionName;
            int firstDot = versionName.indexOf(".");
            if (firstDot!=-1) {
                // keep the first dot and drop the others, e.g. "1.2.3" -> 1.23
                String rightSide = versionName.substring(firstDot, versionName.length());
                StringBuilder val = new StringBuilder();
                val.append(versionName.substring(0,firstDot)).
                        append(".").
                        append(rightSide.replace(".", ""));

                // Trailing zeros vanish in the double, so "1.10" and "1.1" both give 1.1 and
                // compare as the same version. A versionName without a dot or not a number leaves
                // kGameBundleVersionName unchanged.
                kGameBundleVersionName = Double.valueOf(val.toString());
            }
		} catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            // On failure, kGameBundleCode and kGameBundleVersionName keep whatever values they
            // held before.
            LiLogger.logError("LiCore:  initializeLiCore", " failed Retreiving versionCode and versionName");
		}

		// Any change marks the version for upload, including a first run. Example: stored 1.2 and
		// versionName "1.3" give 1.3, which differs, so the flag is set and 1.3 is stored. Both
		// values come from the same parsing, so equal names compare equal.
		if (storedGame == -1 || storedGame != kGameBundleVersionName) {
			kShouldUpdateGameVersion = true;
			getSharedPrefrences().putDoubleValueToSharedPref(LiRequestConst.gameAppVersion(), kGameBundleVersionName);
		}
	}
	/**
	 * Set by refreshGameVersionsCodes and used once by notifyInitComplete, which clears it before
	 * starting the upload.
	 */
	private static boolean kShouldUpdateGameVersion = false;

	private static void updateUserGameVersion() {
		// Runs on its own thread because startSync blocks. It sends UPDATE_ACTION_BUNDLE_VERSION
		// on the current user's record in class "User", with UserAppVersion set to the parsed
		// version.
		Thread updateGameVersion = new Thread(new Runnable() {
			@Override
			public void run() {
				LiObjRequest request = new LiObjRequest();
				request.setAction(LiRequestConst.RequestAction.UPDATE_ACTION_BUNDLE_VERSION);
				// Relies on the current user having been loaded or registered by the time
				// initialization completes.
				request.setRecordID(LiCore.getCurrentUser().UserID);
				request.setClassName("User");
				LiJSONObject json = new LiJSONObject();
				LiRequestConst.LiObjResponse response = null;
				try {
					json.put("UserAppVersion",kGameBundleVersionName);
					request.setParametersArrayValue(json);
					// A failure is only logged. The flag is already cleared, so this run does not
					// try again.
					response = request.startSync();
					if (response.LiRespType == LiErrorHandler.RenbedorResponse.RESPONSE_SUCCESSFUL) {
						LiLogger.logDebug("LiCore: updateUserGameVersion","Updated version ");
					} else {
						LiLogger.logError("LiCore: updateUserGameVersion","Failed updating version " + response.LiRespMsg);
					}
				} catch (LiJSONException e) {
					e.printStackTrace();
				} catch (LiErrorHandler e) {
					e.printStackTrace();
				}
			}
		});

		updateGameVersion.start();

	}

	/**
	 * Called from HttpReqAsync.doInBackground on the AsyncTask worker thread. Errors it throws are
	 * passed to LiInitCallBack.onFailure there.
	 */
	protected void loaderAndConfig() throws LiErrorHandler {

		LiLogger.logDebug( TAG, "LoaderAndConfig: LOADING CONFIGURATION FILE");
		// These version checks only log warnings and never stop initialization.
		if (3.0 > LiConfigInner.getSDKVersion()) {
			LiLogger.logWarning(TAG + "Warning", "SDK Version is not updated");
		}

		if (LiConfigInner.getFrameworkVersion() > 3.0) {
			LiLogger.logWarning(TAG + "Warning", "Framework is not updated");
		}

		if (RENBEDOR_DEBUG) {
			LiLogger.logDebug( TAG, " Renbedor Debug : ON ");
		} else {
			LiLogger.logDebug( TAG, " Renbedor Debug : OFF ");
		}
		// Profile data, locale and tablet detection load on tLoadProfile while the location setup
		// below carries on. doInBackground joins this thread before device registration.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ProfileData.getInstance();
				loadUserProfileLocaly();
				LoadLocalizedAndIsTablet();
			}
		};
		tLoadProfile = new Thread(runnable);
		tLoadProfile.start();

		if (LiConfigInner.isLocationServiceEnabled()) {
			LiLogger.logInfo(TAG + "INITIALIZE", "************************      STARTING LOCATION      ************************");
			try {
				// Only a missing location permission is tolerated. Any other LiErrorHandler leaves
				// loaderAndConfig, which skips the internet permission check below.
				new LiGeoManager(null);
			} catch (LiErrorHandler error) {
				if (error.getErrorType() == LiErrorHandler.RenbedorResponse.MISSING_LOCATION_PERMISSION) {
					LiLogger.logWarning("LiCore: GeoManager", "Geo Manager Not Started");
				} else throw error;
			}
		}else{
			LiLogger.logInfo(TAG + "INITIALIZE", "Location Services not started");
		}



		LiLogger.logInfo(TAG + " INITIALIZE", "************************      STARTING SERVICE      ************************");

		// Only ever switches the flag on. If the permission is not granted, the flag keeps its
		// earlier value.
		if (mContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
			setAllowInternetConnection(true);
		}

	}

	/**
	 * Get User Renbedor ID
	 */
	protected String getRenbedorUserID() {
		// Returns an empty string rather than null when no user is set.
		if (currentUser != null) {
			return currentUser.getUserID();
		}
		return "";
	}

	/**
	 * Set User Renbedor ID
	 */
	protected void setRenbedorUserID(String renbedorUserID) {
		// Requires currentUser to be set before it is called.
		currentUser.UserID = renbedorUserID;
	}

	/**
	 * Set User Renbedor Name
	 */
	protected void setRenbedorUserName(String renbedorUserName) {
		// The name is still stored when the service is not initialized. That case only adds a
		// warning.
		if (currentUser != null) {
			currentUser.UserName = renbedorUserName;
		}
		if (mContext == null) {
			LiLogger.logWarning("LiCore: Renbedor service wasn't initialized", "use: SDKmanager.initialize(this)");
		}
	}

	public static void startInit() throws LiErrorHandler {
		// The counter is reset so completion needs two fresh doWhenFinished calls from this run.
		isProcessing = true;
		counterFinishedTThreadTasks = 0;
		LiLogger.logDebug(TAG, "Start Init");
		new HttpReqAsync().httpReqAsync();
	}

	/**
	 * Does all of the work in doInBackground. onPreExecute and onPostExecute are empty, so
	 * completion reaches the UI side through handler and not through the task.
	 */
	static class HttpReqAsync extends AsyncTask<Object, Integer, String> {
		private HttpReqAsync() {
		}

		@Override
		protected void onPreExecute() {

		}

		public void httpReqAsync() {
			// A new instance is executed on each call, since an AsyncTask can run only once.
			HttpReqAsync task = new HttpReqAsync();
			task.execute("");
		}

		@Override
		protected String doInBackground(Object... urls) {

			isOnline();

			try {
				// A config or location failure is reported to the callback, but the rest of
				// initialization still runs.
				manager.loaderAndConfig();
			} catch (LiErrorHandler e) {
				if (LiInitCallBack != null) {
					LiInitCallBack.onFailure(e);
				}
			}

			// A new random session id is made for every init run and saved in the user profile
			// preferences.
			mSessionUdid = UUID.randomUUID().toString();
			LiCoreManager.getSharedPrefrences().putStringValueToSharedPref(LiRequestConst.getSpSessionUdid(), mSessionUdid, LiRequestConst.getUserProfilePrefs());


			if (LiConfigInner.isFacebookEnabled())
				fbManager = LiFBmanager.getInstance();
			else {
				// fbManager is null whenever the config flag is off, so code using it must check
				// for null.
				fbManager = null;
				LiLogger.logInfo(TAG,"To Use Facebook, Please enable Facebook in LiConfig.EnableFacebook and add Facebook library");
			}

			LiLogger.logDebug(TAG, "Initialize DB");
			// The datasource must be created before either open call, and dbInitialized is set
			// only after both have returned.
			manager.CreateDB();
			manager.openDBWritable();
			manager.openDBreadable();

			dbInitialized = true;
			// Always calls doWhenFinished, whether the store is disabled, set up, or failed. This
			// way the counter still reaches 2.
			Runnable runnableIAP = new Runnable() {
				@Override
				public void run() {
					if (isIAPenabled)
						try {
							LiIAPmanagerInterface.initStore();
						} catch (LiErrorHandler e) {
							if (mLiCallbackIAPInitialize != null) {
								mLiCallbackIAPInitialize.errorReceiver("Failed initializing In app Store", e);
							}
						}
					LiCore.manager.doWhenFinished();

				}
			};


			// On the normal path, createUDIDAndRegister calls doWhenFinished itself, either
			// directly or from the OpenUDID callback. The catch makes the call when it throws, so
			// the counter still advances.
			Runnable runnableDevice = new Runnable() {

				@Override
				public void run() {


					try {
						createUDIDAndRegister();
					} catch (LiErrorHandler e) {
						LiLogger.logWarning(TAG, "Error generating UDID");
						LiCore.manager.doWhenFinished();

					}
					LiLogger.log("INITIALIZE", "************************      Renbedor Device Registered  \t  **********************");
				}
			};

			// Reads ProfileSettings.json from the assets in one read. A missing file gives an
			// empty string, and a parse failure in setProfileJson is only logged. This thread is
			// never joined and does not count toward completion.
			Runnable runnableProfileSetting = new Runnable() {

				@Override
				public void run() {

					InputStream is = null;
					String encoding = "UTF-8";
					String bytes = "";

					try {
						is = mContext.getAssets().open("ProfileSettings.json");
						int size = is.available();
						// The buffer is sized from available() and filled by a single read call.
						byte[] buffer = new byte[size];
						is.read(buffer);
						is.close();
						bytes = new String(buffer, 0, buffer.length,
								encoding);
						LiLogger.logInfo(TAG + " INITIALIZE", "Loading ProfileSettings File");

					} catch (IOException ex) {
                        bytes = "";
					}

					try {
						ProfileData.setProfileJson(bytes);
					} catch (LiJSONException e) {
						LiLogger.logError(TAG + " INITIALIZE", "Failed retriving data from ProfileSettings File");
					}
				}
			};

			Thread tgetProfileSettings = new Thread(runnableProfileSetting);
			tgetProfileSettings.start();

			Thread tRegDevice;
			Thread tLoadIAP;
			try {
				// the local profile must be loaded before registering the device
				if (tLoadProfile != null && tLoadProfile.isAlive()){
					tLoadProfile.join();
				}
				// Both workers are created and started only after the profile thread has finished,
				// and they then run concurrently.
				tRegDevice = new Thread(runnableDevice);

				tLoadIAP = new Thread(runnableIAP);
				tRegDevice.start();
				tLoadIAP.start();

			} catch (InterruptedException e) {
				
				LiLogger.logWarning(TAG, "Error InterruptedException " + e.getMessage());
			}

			return "";
		}


		@Override
		protected void onPostExecute(String result) {

		}

	}

	@Override
	public synchronized void doWhenFinished() {
		// Called from the store thread, the device thread and the OpenUDID callback. The method is
		// synchronized so that the increment and the check are not interleaved.
		counterFinishedTThreadTasks++;
		// runs once both the IAP and the device registration tasks are done
		if (counterFinishedTThreadTasks == 2) {
			// Both flags are set by CheckFirstSessionOfADay, which createUDIDAndRegister calls
			// before it registers.
			if (isFirstSessionForDay || isFirstSessionForThisMonth) {
				LiPromoManager.resetPromotionViewTodayCounter();
			}
			//Start GCM
			C2DM_ID = getSharedPrefrences().getStringValueFromSharedPref(LiRequestConst.getDeviceToken());
			// Push registration is started on its own thread only when push is enabled and no
			// device token is stored yet.
			if (LiConfigInner.isPushEnabled() && C2DM_ID == null) {
				Thread registerToGCM = new Thread(new Runnable() {
					@Override
					public void run() {
						LiLogger.logInfo(TAG + " Completing Renbedor Initialize", "Registering To Google Cloud Messaging");
						Renbedor.registerToGCM();
					}
				});
				registerToGCM.start();
			} else {
				LiLogger.logInfo(TAG,"not Running register To GCM");
			}
			if (isOnline()) {
				returnToOnline();
			}

			if (isIAPenabled) {
				LiLogger.logDebug(TAG + " Completing Renbedor Initialize", "Load VG Inventory");
				try {
					// The inventory is fetched only for a device that had already registered
					// before this run.
					if (!FirstRegister)
						LiIAPmanagerInterface.getCurrentUserInventory();
				} catch (LiErrorHandler e) {
					LiLogger.log(TAG, e.getMessage());
				}
			}
			notifyInitComplete();

		}

	}

	private static void notifyInitComplete() {
		LiLogger.log("INITIALIZE", "**********************      Notify Init Complete  \t  **********************");
		// Acts only while a run is in progress, so a repeated call does nothing. Message 1 means
		// registered and 2 means not registered. No message is posted without a callback, but
		// isProcessing is cleared either way.
		if (isProcessing) {
			if (isRegistered == true && LiInitCallBack != null) {
				handler.sendEmptyMessage(1);
			} else if (isRegistered == false && LiInitCallBack != null) {
				handler.sendEmptyMessage(2);
			}
			isProcessing = false;
			if (isIAPenabled) {
				// The promotion and store caches are refreshed only when the store is enabled.
				LiFileCacher.cahcePromotion(true);
				LiFileCacher.cahceIAP(true);
			}
			if (kShouldUpdateGameVersion){
				kShouldUpdateGameVersion = false;
				updateUserGameVersion();
			}
		}

	}

	/**
	 * Created without a Looper argument, so it posts to the Looper of the thread that first
	 * initializes the class. The callbacks below run there.
	 */
	static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msgs) {

			if (msgs.what == 1) {
				LiLogger.log("INITIALIZE", "**********************      Init Compeleted   \t  **********************");
				LiInitCallBack.onCompleteInitialize();
				LiSessionManager.resetSession();
				LiSessionManager.sessionStart(mContext);
			}

			else if (msgs.what == 2) {
				LiLogger.log("INITIALIZE", "**********************      Init Compeleted   \t  **********************");
				// A device that is not registered is reported as a communication error. A session
				// is still reset and started, as in the success case.
				LiInitCallBack.onFailure(new LiErrorHandler(LiErrorHandler.RenbedorResponse.COMMUNICATION_ERROR,
						"Renbedor first init must have internet connnection"));
				LiSessionManager.resetSession();
				LiSessionManager.sessionStart(mContext);
			}
		}
	};

	protected static void createUDIDAndRegister() throws LiErrorHandler {

		// The stored UDID and the registered flag pick one of three paths. A registered device
		// reuses its stored user. An emulator gets a random UUID. Any other device gets its id
		// from OpenUDID_manager.
		String udid = getSharedPrefrences().getStringValueFromSharedPref(LiRequestConst.getSpUniqueDeviceId());

		didregister = getSharedPrefrences().getBoolValueFromSharedPref(LiRequestConst.getSpDeviceDidRegistered());

		CheckFirstSessionOfADay();

		if (udid != null && didregister) {

			lodaing = true;
			String userID = getSharedPrefrences().getStringValueFromSharedPref(LiRequestConst.getSpRenbedorUserId());

			LiObjRequest.loadCurrentUser(userID);

			isRegistered = true;
			deviceUID = udid;
			isInitialized = true;
			// Only this path sets isInitialized, since it reloads a user who is already
			// registered.
			manager.doWhenFinished();
		}else if (inEmulator){
			// In an emulator, a new random id is generated and stored whenever the device is not
			// yet registered.
			udid = UUID.randomUUID().toString();
			deviceUID = udid;
			getSharedPrefrences().putStringValueToSharedPref(LiRequestConst.getSpUniqueDeviceId(), udid);

			registerNewUdid(udid);
			manager.doWhenFinished();

		}else if (!inEmulator) {
			// Runs asynchronously. doWhenFinished for the device task comes from this callback,
			// after the id, the register date and the registration attempt are done.
			OpenUDID_manager.sync(mContext, new OpenUDID_manager.RenbedorUdid() {
				@Override
				public void onReceivedUDID(String udid) {
					deviceUID = udid;
					getSharedPrefrences().putLongValueToSharedPref(LiRequestConst.getSpRegisterDate(), (new Date()).getTime());
					getSharedPrefrences().putStringValueToSharedPref(LiRequestConst.getSpUniqueDeviceId(),  udid);
					registerNewUdid(udid);
					manager.doWhenFinished();
				}
			});
		}

	}

	private static synchronized void registerNewUdid(String udid) {
		// Registers only when online and deviceUID is set. Otherwise it just logs, and
		// isRegistered keeps its earlier value.
		if (isOnline() && deviceUID != null) {
			LiRequestConst.LiObjResponse response;
			try {
				LiLogger.logDebug(TAG, "Registrating Device with UDID " + udid);
				// Cleared first so that only a successful response sets it. Example: first attempt
				// fails, a 500 ms pause, then the second attempt succeeds, so the flag ends true.
				// Two failures or an exception leave it false.
				isRegistered = false;
				response = registerDevice(false, true);
				// retry once after a short delay
				if (response.LiRespType != LiErrorHandler.RenbedorResponse.RESPONSE_SUCCESSFUL) {
					Thread.sleep(500);
					response = registerDevice(false, true);
					if (response.LiRespType != LiErrorHandler.RenbedorResponse.RESPONSE_SUCCESSFUL) {
						LiLogger.logWarning(TAG, "Device couldn't be registered; ");
					} else {
						isRegistered = true;
					}
				} else {
					isRegistered = true;
				}
			} catch (LiErrorHandler e) {
				LiLogger.logWarning(TAG, "Device couldn't be registered; " + e.getMessage());
			} catch (InterruptedException e) {
				LiLogger.logWarning(TAG, "Device couldn't be registered; " + e.getMessage());
			}
		}else{
			LiLogger.logWarning(TAG, "Can't Register Device, Please retry udid "  + deviceUID);
		}
	}

	protected static void onPause() {
		Log.w(TAG, "Renbedor Paused");
	}

	/**
	 * Status - Renbedor Service has stopped
	 */
	public static void onStop() {
		Log.w(TAG, "Renbedor Stopped");
	}

	protected static void onDestroy() {
		Log.w(TAG, "Renbedor Destroy");

		// Clearing these lets getLiCore create a new singleton and lets onResume start a fresh
		// initialization.
		isProcessing = false;
		isInitialized = false;
		manager = null;
	}

	protected static void onStart(Context context) {
		Log.w(TAG, "Renbedor Start");
	}

	protected static void onResume(Context context) {

		Log.w(TAG, "Renbedor Resumed");
		// Initialization starts again through LiManager whenever isInitialized is false, for
		// example after onDestroy.
		if (!isRenbedorServiceInitialized()) {
			LiManager.initialize(context, LiInitCallBack);
		}
	}

	/**
	 * Raises when Back Key Pressed
	 **/
	public static boolean onBackPressed() {
		return false;
	}

	private static void LoadLocalizedAndIsTablet() {

		Configuration conf = mContext.getResources().getConfiguration();

		// Only the language code of the configuration's locale is kept.
		localized = conf.locale.getLanguage();

		// Must run before isTablet is read below.
		setDeviceSize();

		LiJSONObject map = new LiJSONObject();
		try {
			map.put(LiRequestConst.getSpIsTablet(),isTablet);
			map.put(LiRequestConst.getSpLocalizedLang(),localized);
			// The tablet flag and the language are written to shared preferences in one map write.
			getSharedPrefrences().putMapValueToSharedPref(map);
		} catch (LiJSONException e) {
			LiLogger.logError("LiCore:  createUDIDAndRegister", "Failed puting map the shared prefrences");
		}

	}

	protected void setDeviceUID(String deviceUID) {
		LiCoreManager.deviceUID = deviceUID;
	}

	public static boolean isDevelopmentMode() {
		return isDevelopmentMode;
	}

	protected static void setDevelopmentMode(boolean developmentMode) {
		isDevelopmentMode = developmentMode;
	}

	protected static Context getRenbedorContext() {
		return mContext;
	}

	public static boolean isRenbedorServiceInitialized() {
		return isInitialized;
	}

	public static boolean isAllowInternetConnection() {
		return allowInternetConnection;
	}

	protected static void setAllowInternetConnection(boolean allowInternetConnection) {
		LiCore.allowInternetConnection = allowInternetConnection;
	}

	public static boolean isRegistered() {
		return isRegistered;
	}

	protected static void setRegistered(boolean registered) {
		isRegistered = registered;
	}

	public void CreateDB() {
		// The same datasource object serves as both reader and writer, so both open calls act on
		// it.
		this.setDatasource( LiCoreDBmanager.getLiCoreDBmanager(mContext));
		this.setDatasourceWriter(this.getDatasource());
	}

	public void openDBWritable() {
		this.getDatasourceWriter().openWritable();
	}

	public void openDBreadable() {
		this.getDatasource().openReadable();
	}


	private static void isDevelopmentServer() {
		try {
			// Reads the static boolean DevelopmentMode from LiConfig through reflection. Any
			// failure is silently ignored and leaves isDevelopmentMode unchanged.
			Class c = Class.forName("com.renbedor.RenbedorManager.LiConfig");
			Field field = c.getDeclaredField("DevelopmentMode");
			field.setAccessible(true);

			LiLogger.log("Server", "Working on Renbedor's Developement Server");

			setDevelopmentMode(field.getBoolean(null));

		} catch (NoSuchFieldException e1) {

		} catch (ClassNotFoundException e) {

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		}
	}



    public static boolean isChartboostEnabled(){
        try {
            // Detects the optional SDK by looking up its class and the sharedChartboost method. On
            // success it also sets Promotion.isChartboostEnabled as a side effect. A failure
            // returns false and does not reset that flag.
            Class c = Class.forName("com.chartboost.sdk.Chartboost");
            Method m = c.getDeclaredMethod("sharedChartboost", null);
            m.setAccessible(true);
            LiLogger.log("Chartboost"," Chartboost enable");
            Promotion.isChartboostEnabled = true;

        } catch (ClassNotFoundException e) {
            LiLogger.log("Chartboost"," Chartboost sdk not Include, if you wish to use Chartboost please add SDK");
            return false;

        } catch (IllegalArgumentException e) {
            LiLogger.log("Chartboost"," Chartboost sdk not Include, if you wish to use Chartboost please add SDK");
            return false;

        } catch (SecurityException e) {
            LiLogger.log("Chartboost"," Chartboost sdk not Include, if you wish to use Chartboost please add SDK");
            return false;

        } catch (NoSuchMethodException e) {
            LiLogger.log("Chartboost"," Chartboost sdk not Include, if you wish to use Chartboost please add SDK");
            return false;
        }
        return  true;

    }

    public static long getServerTime() throws LiErrorHandler {

          LiObjRequest request = new LiObjRequest();
          request.setAction(LiRequestConst.RequestAction.GET_SERVER_TIME);
          LiRequestConst.LiObjResponse response;

          request.setGet(LiRequestConst.QueryKind.LIGHT);
          // Blocks while the request runs, so it must not be called on the UI thread.
          response = request.startSync();
        // Stays -1 when the response carries no time. The returned value is in epoch milliseconds.
        long returnedTime = -1;


          if( response.LiRespTime != null){
              response.LiRespTime.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            returnedTime = response.LiRespTime.getTimeInMillis();
          }


        return returnedTime;
    }


}
