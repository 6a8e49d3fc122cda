/*
 * Holds app-wide school data in a lazily created singleton. init reads the school names and
 * mascots from resources, builds one SchoolInfo per school, starts billing setup and launches four
 * threads that download each school's normal and pressed button images into two index-aligned
 * lists; each thread broadcasts FINISHED_DOWNLOAD when it ends. Purchase flags and ringtone URIs
 * live in the static SchoolInfo array, while the free-school, first-time-alert and free-play
 * values are kept in the preferences of AllInOneActivity.mAct. reorderAssets moves a single-school
 * build's school to position 0 across the parallel arrays and lists. Call getInstance and init
 * before the static helpers that go through instance or mSchools.
 */
package com.allator.gamedayallinone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.allator.gamedayallinone.InAppPurchasing.IabHelper;
import com.allator.gamedayallinone.InAppPurchasing.IabResult;
import com.allator.gamedayallinonefree.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

public class StaticData {
	private Context mContext = null;

	/**
	 * Billing helper shared by getIABHelper, isIABStarted and shutdown. It is null until the first
	 * getIABHelper call and again after shutdown.
	 */
	private IabHelper mHelper = null;

	public ArrayList<Drawable> mDrawableList; // mediumbuttons
	/**
	 * Pressed-state images (MediumButton2.png), index-aligned with mDrawableList and the school
	 * names. A slot here can be null while the matching mDrawableList slot is filled, when only
	 * the second download failed.
	 */
	public ArrayList<Drawable> mOnDrawableList;

	public static final boolean DEBUG = false;
	public static final boolean IS_AMAZON_IAP = false;
	public static final boolean IS_GOOGLE_IAP = true;

	public static boolean mFirstRun = true;

	/**
	 * Preference key for the count of free plays used. freePlaysLeft and useFreePlay read it, and
	 * setFreePlayCount writes it.
	 */
	private static final String NUM_FREE_PLAYS_USED_KEY = "two_thumbz_free_plays_used";
	private static final String SEEN_FIRST_TIME_ALERT_KEY = "mSeenFirstTimeAlert";
	/**
	 * freePlaysLeft is true while the stored count is below this, so counts 0 to 4 allow a play
	 * and 5 does not.
	 */
	private static final int NUM_FREE_PLAYS = 5;

	@SuppressWarnings("unused")
	private static boolean mUsedFreeSchool = false;
	/**
	 * Restored by loadData and written back by saveData under SEEN_FIRST_TIME_ALERT_KEY.
	 */
	private static boolean mSeenFirstTimeAlert = false;
	@SuppressWarnings("unused")
	private static int mFreeSchoolPos = -1;

	public static final String TAPJOY_CANCELED_IN_APP_PURCHASE_EVENT_KEY = "abandon_in_app_purchase";
	public static final int TAPJOY_POINTS_TO_REDEEM = 99;
	
	public static final int NUM_LOADING_THREADS = 4; // the number of threads used to load button images

	// RMR API KEY
	public static final int RMR_API_KEY = 300;

	public String[] schools;

	/**
	 * Number of songs per school, in resource name order. SchoolInfo sizes its ringtone URI array
	 * from this, so it needs at least as many entries as the name array. reorderAssets reorders it
	 * in place.
	 */
	public static int[] mSongNumArray = { 4, 3, 2, 3, 4, 3, 2, 3, 3, 3, 3,
			4, 3, 4, 3, 3, 3, 3, 3, 3, 4, 3, 4, 4, 2, 4, 3, 4, 3, 4, 4, 3, 3,
			2, 4, 3, 3, 4, 3, 4, 4, 3, 5, 3, 3, 3, 3, 3, 3 };

	public static final String BASE_URL = "http://media.example/collegefightsongs2/res/";

	/**
	 * Icon resource per school, parallel to mSongNumArray and the name array, and moved together
	 * with them by reorderAssets.
	 */
	public static int[] mIconResource = { R.drawable.alabama_icon,
			R.drawable.alabama_championship_icon, R.drawable.icon_arizona,
			R.drawable.arkansas_icon, R.drawable.auburn_icon, R.drawable.icon_baylor,
			R.drawable.boisestate_icon, R.drawable.bostoncollege_icon,
			R.drawable.california_icon, R.drawable.clemson_icon,
			R.drawable.duke_icon, R.drawable.florida_icon,
			R.drawable.floridastate_icon, R.drawable.georgia_icon,
			R.drawable.georgiatech_icon, R.drawable.illinois_icon,
			R.drawable.iowa_icon, R.drawable.kansas_icon,
			R.drawable.kentucky_icon, R.drawable.louisville_icon,
			R.drawable.lsu_icon, R.drawable.maryland_icon, R.drawable.miami_icon,
			R.drawable.michigan_icon, R.drawable.michiganstate_icon,
			R.drawable.missouri_icon, R.drawable.nebraska_icon,
			R.drawable.northcarolina_icon, R.drawable.ncsu_icon,
			R.drawable.notredame_icon, R.drawable.ohiostate_icon,
			R.drawable.oklahoma_icon, R.drawable.oklahomastate_icon,
			R.drawable.oregon_icon, R.drawable.pennstate_icon,
			R.drawable.pittsburgh_icon, R.drawable.purdue_icon,
			R.drawable.southcarolina_icon, R.drawable.syracuse_icon,
			R.drawable.tennessee_icon, R.drawable.texas_icon,
			R.drawable.texasam_icon, R.drawable.ucla_icon, R.drawable.usc_icon,
			R.drawable.icon_virginia, R.drawable.virginiatech_icon,
			R.drawable.wakeforest_icon, R.drawable.westvirginia_icon,
			R.drawable.wisconsin_icon };

	/**
	 * Each of the four loader threads sends this action once when it finishes, so a receiver sees
	 * it four times per loadImages call.
	 */
	public static final String FINISHED_DOWNLOAD = "Finished_Download";

	/**
	 * Image path segment used when isTablet is true; NORMAL_RES_URL is used otherwise. getResDir
	 * makes the choice.
	 */
	private static final String HI_RES_URL = "/1200x1920/";
	private static final String NORMAL_RES_URL = "/320x569/";

	/**
	 * Static, so purchase flags and ringtone URIs outlive the instance. init builds it once, with
	 * one entry per school name.
	 */
	private static SchoolInfo[] mSchools = null;
	private static StaticData instance = null;
	/**
	 * Set once reorderAssets has moved a school to position 0, so the shift happens only once per
	 * process.
	 */
	private static boolean mSorted = false;

	public String[] mSchoolMascots = null;

	/**
	 * Creates the single instance on first call. useFreeToken and setHasSeenFirstTimeAlert go
	 * through instance, so this must have run before them.
	 */
	public static StaticData getInstance() {
		if (instance == null)
			instance = new StaticData();

		return instance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * The body runs only while schools is null, so later calls do nothing. mContext is set first
	 * because getIABHelper builds the helper with it, and billing setup is started here with no
	 * listener.
	 */
	public void init(Context context) {
		if (schools == null) {
			mContext = context;
			
			getIABHelper(null, context);

			Resources res = mContext.getResources();

			schools = res.getStringArray(R.array.collegeNames);
			mSchoolMascots = res.getStringArray(R.array.collegeMascots);

			// mSchools is static and is kept if already built, so a new instance reuses earlier
			// purchase state.
			if (mSchools == null) {
				mSchools = new SchoolInfo[schools.length];

				for (int i = 0; i < schools.length; i++) {
					mSchools[i] = new SchoolInfo(i);
				}
			}

			loadImages();
		}
	}

	public interface IABListener
	{
		void onIABReady(IabHelper helper, IabResult res);
	}
	
	/**
	 * Returns the existing helper only when checkSetupDone succeeds on it. Otherwise it builds a
	 * new helper, starts setup and returns null; the helper then reaches the caller through
	 * listener.onIABReady once setup ends. A null listener gets no callback.
	 */
	public IabHelper getIABHelper(final IABListener listener, Context context)
	{
		if (mHelper == null)
		{
			mHelper = new IabHelper(mContext, context.getString(R.string.iap_public_key));
			// set to call back when setup is done
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {

					if (listener != null)
					{
						// Passes the mHelper field as it stands when setup finishes.
						listener.onIABReady(mHelper, result);
					}
				}
			});
		}
		else
		{
			try {
				// A throw here is treated as setup not done and leads to building a new helper.
				mHelper.checkSetupDone("Test");
				return mHelper;
			} catch (Exception e) {
				mHelper = new IabHelper(mContext, context.getString(R.string.iap_public_key));
				// set to call back when setup is done
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

					@Override
					public void onIabSetupFinished(IabResult result) {

						if (listener != null)
						{
							listener.onIABReady(mHelper, result);
						}
					}
				});
			}
		}
		
		return null;
		
	}

	/**
	 * True only when a helper exists and checkSetupDone does not throw. A throw is printed and
	 * gives false.
	 */
	public boolean isIABStarted()
	{
		boolean result = false;
		if (mHelper != null)
		{
			try {
				mHelper.checkSetupDone("CHECK SETUP");
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Resets both image lists and starts the loaders without waiting for them. Callers learn of
	 * progress from the FINISHED_DOWNLOAD broadcasts.
	 */
	private void loadImages() {

		mDrawableList = new ArrayList<Drawable>();
		mOnDrawableList = new ArrayList<Drawable>();

		String[] list = mContext.getResources().getStringArray(
				R.array.collegeNames);

		Log.d("School List", "list length - " + list.length);

		// Fills both lists with null placeholders first, so the loader threads can call set(i) on
		// any index without resizing the lists. A slot stays null if its name is one character or
		// shorter, or if its download fails. The four threads cover 0-9, 10-19, 20-29 and 30 to
		// the last school.
		for (int i = 0; i < list.length; i++) {
			mDrawableList.add(null);
			mOnDrawableList.add(null);
		}

		// Computed once here and captured by all four threads, so every image uses the same
		// resolution folder.
		final String resDir = getResDir(mContext);
		
		// thread 1
		Thread newThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// Each thread reads the names from resources again. The first three loops index up
				// to 29, so at least 30 names are needed.
				String[] list = mContext.getResources().getStringArray(
						R.array.collegeNames);
				String schoolFolder;
				URL buttonUrl;
				Drawable image;
				URL pressedButtonUrl;

				for (int i = 0; i < 10; i++) {
					// Names of one character or shorter are skipped and keep their null slots.
					if (list[i].length() > 1) {
						try {
							// The URL folder is the name with spaces removed, e.g. "North
							// Carolina" becomes "NorthCarolina". The resolution segment and the
							// image file name follow it.
							schoolFolder = list[i].replace(" ", "");
							buttonUrl = new URL(BASE_URL + schoolFolder + resDir
									+ "MediumButton1.png");
							image = Drawable.createFromStream(
									buttonUrl.openConnection().getInputStream(),
									"MediumButton1.png");

							// Stored before the pressed image is fetched, so a failure on the
							// second download leaves this slot filled and the pressed slot null.
							mDrawableList.set(i, image);

							pressedButtonUrl = new URL(BASE_URL + schoolFolder + resDir
									+ "MediumButton2.png");
							image = Drawable.createFromStream(
									pressedButtonUrl.openConnection().getInputStream(),
									"MediumButton2.png");

							mOnDrawableList.set(i, image);

							Log.d("School List", "Loaded " + schoolFolder);
						} catch (Exception e) {

							// Any failure, such as a bad URL or a failed connection, only logs the
							// index, and the loop moves to the next school.
							Log.e("School List", "index failed - " + i);
						}
					}
				}

				Log.d("School List", "Thread 1 finished");

				// Sent whether or not any image loaded.
				Intent intent = new Intent();
				intent.setAction(FINISHED_DOWNLOAD);
				mContext.sendBroadcast(intent);

			}

		});
		newThread.start();

		// thread 2
		Thread newThread2 = new Thread(new Runnable() {

			@Override
			public void run() {

				String[] list = mContext.getResources().getStringArray(
						R.array.collegeNames);

				String schoolFolder;
				URL buttonUrl;
				Drawable image;
				URL pressedButtonUrl;

				// Same steps as the first thread, for indices 10 to 19.
				for (int i = 10; i < 20; i++) {
					if (list[i].length() > 1) {
						try {
							schoolFolder = list[i].replace(" ", "");
							buttonUrl = new URL(BASE_URL + schoolFolder + resDir
									+ "MediumButton1.png");
							image = Drawable.createFromStream(
									buttonUrl.openConnection().getInputStream(),
									"MediumButton1.png");

							mDrawableList.set(i, image);

							pressedButtonUrl = new URL(BASE_URL + schoolFolder + resDir
									+ "MediumButton2.png");
							image = Drawable.createFromStream(
									pressedButtonUrl.openConnection().getInputStream(),
									"MediumButton2.png");

							mOnDrawableList.set(i, image);

							Log.d("School List", "Loaded " + schoolFolder);
						} catch (Exception e) {

							Log.e("School List", "index failed - " + i);
						}
					}
				}

				Log.d("School List", "Thread 2 finished");

				Intent intent = new Intent();
				intent.setAction(FINISHED_DOWNLOAD);
				mContext.sendBroadcast(intent);

			}

		});
		newThread2.start();

		// thread 3
		Thread newThread3 = new Thread(new Runnable() {

			@Override
			public void run() {

				String[] list = mContext.getResources().getStringArray(
						R.array.collegeNames);

				String schoolFolder;
				URL buttonUrl;
				Drawable image;
				URL pressedButtonUrl;

				// Same steps as the first thread, for indices 20 to 29.
				for (int i = 20; i < 30; i++) {
					if (list[i].length() > 1) {
						try {
							schoolFolder = list[i].replace(" ", "");
							buttonUrl = new URL(BASE_URL + schoolFolder + resDir
									+ "MediumButton1.png");
							image = Drawable.createFromStream(
									buttonUrl.openConnection().getInputStream(),
									"MediumButton1.png");

							mDrawableList.set(i, image);

							pressedButtonUrl = new URL(BASE_URL + schoolFolder + resDir
									+ "MediumButton2.png");
							image = Drawable.createFromStream(
									pressedButtonUrl.openConnection().getInputStream(),
									"MediumButton2.png");

							mOnDrawableList.set(i, image);

							Log.d("School List", "Loaded " + schoolFolder);
						} catch (Exception e) {

							Log.e("School List", "index failed - " + i);
						}
					}
				}

				Log.d("School List", "Thread 3 finished");

				Intent intent = new Intent();
				intent.setAction(FINISHED_DOWNLOAD);
				mContext.sendBroadcast(intent);

			}

		});
		newThread3.start();

		// thread 4
		Thread newThread4 = new Thread(new Runnable() {

			@Override
			public void run() {

				String[] list = mContext.getResources().getStringArray(
						R.array.collegeNames);

				String schoolFolder;
				URL buttonUrl;
				Drawable image;
				URL pressedButtonUrl;

				// Runs from 30 to the end of the list, so this thread takes every school past
				// index 29.
				for (int i = 30; i < list.length; i++) {
					if (list[i].length() > 1) {
						try {
							schoolFolder = list[i].replace(" ", "");
							buttonUrl = new URL(BASE_URL + schoolFolder + resDir
									+ "MediumButton1.png");
							image = Drawable.createFromStream(
									buttonUrl.openConnection().getInputStream(),
									"MediumButton1.png");

							mDrawableList.set(i, image);

							pressedButtonUrl = new URL(BASE_URL + schoolFolder + resDir
									+ "MediumButton2.png");
							image = Drawable.createFromStream(
									pressedButtonUrl.openConnection().getInputStream(),
									"MediumButton2.png");

							mOnDrawableList.set(i, image);

							Log.d("School List", "Loaded " + schoolFolder);
						} catch (Exception e) {

							Log.e("School List", "index failed - " + i);
						}
					}
				}

				Log.d("School List", "Thread 4 finished");

				Intent intent = new Intent();
				intent.setAction(FINISHED_DOWNLOAD);
				mContext.sendBroadcast(intent);

			}

		});

		newThread4.start();

	}

	/**
	 * Releases the billing helper. The next getIABHelper call sets billing up again.
	 */
	public void shutdown() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * Buying a school resets the free-play count to zero. mPurchased is set in memory only, since
	 * saveData persists only the free-school, alert and position fields.
	 */
	public void boughtSchool(int schoolIndex) {
		resetFreePlayCount();
		mSchools[schoolIndex].mPurchased = true;
		saveData();
	}

	/**
	 * Clears the purchase flag and removes the school's stored ringtones, using dirPath for the
	 * files, before saving.
	 */
	public void refundedSchool(int schoolIndex, String dirPath) {
		mSchools[schoolIndex].mPurchased = false;
		mSchools[schoolIndex].delete(dirPath);

		saveData();
	}

	/**
	 * Only purchased schools are cleared, each in its getSchoolDir folder.
	 */
	public void deleteSchools() {
		for (int school = 0; school < mSchools.length; school++) {
			if (mSchools[school].mPurchased) {
				mSchools[school].delete(getSchoolDir(school).getPath());
			}
		}
	}

	/**
	 * The school's ringtone folder: under external storage when it is mounted, and otherwise
	 * under the app's internal files directory.
	 */
	public File getSchoolDir(int school) {
		File downloadDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			downloadDir = new File(
					Environment.getExternalStorageDirectory()
							+ "/collegesongs/", schools[school]);
		} else {
			downloadDir = new File(mContext.getFilesDir(),
					schools[school]);
		}
		return downloadDir;
	}

	/**
	 * Indexes the static mSchools array, so init must have run.
	 */
	public boolean hasBoughtSchool(int position) {
		return mSchools[position].mPurchased;
	}

	public void setSongUri(int schoolIndex, int songIndex, Uri uri) {
		// songIndex must be below the slot count this school's SchoolInfo was built with.
		mSchools[schoolIndex].mRingtoneURI[songIndex] = uri;
		saveData();
	}

	/**
	 * Null until setSongUri stores a URI for that song.
	 */
	public Uri getSongUri(int schoolIndex, int songIndex) {
		return mSchools[schoolIndex].mRingtoneURI[songIndex];
		
	}

	/**
	 * Reads the private preferences of AllInOneActivity.mAct, so that activity must be set. A
	 * stored free-school position other than -1 marks that school purchased, which needs mSchools
	 * built by init first.
	 */
	public void loadData() {
		SharedPreferences settings = AllInOneActivity.mAct.getPreferences(Context.MODE_PRIVATE);
		mUsedFreeSchool = settings.getBoolean("token", false);
		mSeenFirstTimeAlert = settings.getBoolean(SEEN_FIRST_TIME_ALERT_KEY, false);
		mFreeSchoolPos = settings.getInt("school", -1);
		
		if(mFreeSchoolPos != -1)
		{
			mSchools[mFreeSchoolPos].mPurchased = true;
		}
	}
	
	/**
	 * Writes the three fields under the same keys loadData reads. commit writes them
	 * synchronously.
	 */
	public void saveData() {
		// We need an Editor object to make preference changes.
		SharedPreferences settings = AllInOneActivity.mAct.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("token", mUsedFreeSchool);
		editor.putBoolean(SEEN_FIRST_TIME_ALERT_KEY, mSeenFirstTimeAlert);
		editor.putInt("school", mFreeSchoolPos);

		// Commit the edits!
		editor.commit();
	}

	/**
	 * Per-school purchase flag and ringtone URIs. It is an inner class because delete uses the
	 * outer instance's mContext.
	 */
	public class SchoolInfo {
		public boolean mPurchased = false;
		public Uri[] mRingtoneURI = null;

		private int mIndex = -1;

		public SchoolInfo(int index) {
			mIndex = index;
			// One URI slot per song, taken from mSongNumArray as it stands when built. For
			// example, index 0 in the initial order gets 4 slots.
			mRingtoneURI = new Uri[mSongNumArray[mIndex]];
		}

		public void delete(String dirPath) {
			if (mIndex <= mSongNumArray.length) {
				for (int song = 0; song < mSongNumArray[mIndex]; song++) {
					// Only songs with a stored URI are removed: first from the content resolver,
					// then the file named dirPath followed by the song index and ".mp3", if it
					// exists.
					if (mRingtoneURI[song] != null) {
						mContext.getContentResolver().delete(
								mRingtoneURI[song], null, null);
						
						//////////////////////////delete the file here//////
			
						String fileName = dirPath + song + ".mp3";
						File fileForDelete = new File(fileName);
						if(fileForDelete.exists())
						{
							fileForDelete.delete();
						}
						///////////end delete file here//////////////
					}
				}
			}
		}
	}

	/**
	 * True when the isTablet boolean resource is set or isKindle returns true.
	 */
	public static boolean isTablet(Context con) {
		return con.getResources().getBoolean(R.bool.isTablet) || isKindle();
	}

	public static boolean isKindle() {
		// True when Build.MODEL contains the lowercase substring shown, ignoring case, or equals
		// one of the three exact strings.
		if (Build.MODEL.toLowerCase().contains("kindle") || Build.MODEL.equals("KFTT") 
				|| Build.MODEL.equals("KFJWI")
				|| Build.MODEL.equals("KFJWA"))
			return true;

		return false;
	}

	/**
	 * Returns the path segment inserted between a school folder and an image file name in
	 * loadImages.
	 */
	public static String getResDir(Context con) {
		if (isTablet(con)) {
			return HI_RES_URL;
		}

		return NORMAL_RES_URL;
	}

	/**
	 * Index of the single-school build's school in the package name list, or -1. Once found, it is
	 * kept across calls.
	 */
	int singleSchoolPosition = -1;

	/**
	 * Moves the school named by a single-school package to position 0 by shifting every earlier
	 * entry down one slot. For example, a package ending in "_alabama" matched at index 3
	 * moves entries 0 to 2 into 1 to 3. When the package contains "gamedayallinone", or no school
	 * matches, the position found by an earlier call is kept. The move is made once per process.
	 */
	public void reorderAssets(String packageName, String[] schoolPackageNames) {
		// A single-school package names its school after the last underscore
		if (!packageName.contains("gamedayallinone")) {
			// When there is no underscore, lastIndexOf gives -1 and the whole package name is
			// compared.
			int lastIndex = packageName.lastIndexOf('_');
			String schoolName = packageName.substring(lastIndex + 1);

			for (int i = 0; i < schoolPackageNames.length; i++) {
				if (schoolName.equals(schoolPackageNames[i])) {

					singleSchoolPosition = i;
					// Setting i to the length ends the loop at the first match.
					i = schoolPackageNames.length;
				}
			}
		}
		// The arrays and lists live as long as the process, so a later call (a new home screen)
		// must not shift them again.
		if (singleSchoolPosition != -1 && !mSorted) {
			// Saves the chosen entries, shifts every earlier entry up by one, then puts the saved
			// ones at index 0 in each parallel array.
			int tmpSongNum = mSongNumArray[singleSchoolPosition];
			int tmpIconResource = mIconResource[singleSchoolPosition];
			String tmpSchool = schools[singleSchoolPosition];
			for (int i = singleSchoolPosition; i > 0; i--) {
				mSongNumArray[i] = mSongNumArray[i - 1];
				mIconResource[i] = mIconResource[i - 1];
				schools[i] = schools[i - 1];
			}

			mSongNumArray[0] = tmpSongNum;
			mIconResource[0] = tmpIconResource;

			schools[0] = tmpSchool;

			// Removing and then adding at 0 does the same rotation for the images and keeps each
			// list's size.
			Drawable tmpDrawable = mDrawableList.remove(singleSchoolPosition);
			mDrawableList.add(0, tmpDrawable);

			Drawable tmpDrawable2 = mOnDrawableList
					.remove(singleSchoolPosition);
			mOnDrawableList.add(0, tmpDrawable2);

			// save the school you bought for free
			mUsedFreeSchool = true;
			saveData();
			
			mSorted = true;
		}

	}

	/**
	 * Returns -1 until reorderAssets finds a matching school.
	 */
	public int getSingleSchoolPosition() {
		return singleSchoolPosition;
	}
	
	/**
	 * Records the free school and its position, then saves. getInstance must have run, since
	 * saveData is called through instance.
	 */
	public static void useFreeToken(int pos)
	{
		mUsedFreeSchool = true;
		mFreeSchoolPos = pos;
		instance.saveData();
	}
	
	public static boolean usedFreeToken()
	{
		return true;
	}
	
	public static void setHasSeenFirstTimeAlert(boolean seen)
	{
		mSeenFirstTimeAlert = seen;
		instance.saveData();
	}
	
	public static boolean hasSeenFirstTimeAlert()
	{
		return mSeenFirstTimeAlert;
	}
	
	/**
	 * Reads the used count from preferences on each call, defaulting to 0 when none is stored.
	 */
	public static boolean freePlaysLeft()
	{
		SharedPreferences preferences = AllInOneActivity.mAct.getPreferences(Context.MODE_PRIVATE);
		
		int plays = preferences.getInt(NUM_FREE_PLAYS_USED_KEY, 0);
		
		return plays < NUM_FREE_PLAYS;
	}
	
	/**
	 * Reads the count and writes it back plus one. For example, 4 becomes 5, after which
	 * freePlaysLeft returns false.
	 */
	public static void useFreePlay()
	{
		SharedPreferences preferences = AllInOneActivity.mAct.getPreferences(Context.MODE_PRIVATE);
		
		int plays = preferences.getInt(NUM_FREE_PLAYS_USED_KEY, 0);
		
		setFreePlayCount(plays + 1);
	}
	
	public static void resetFreePlayCount()
	{
		setFreePlayCount(0);
	}
	
	/**
	 * Shared writer for useFreePlay and resetFreePlayCount. commit writes the value synchronously.
	 */
	private static void setFreePlayCount(int num)
	{
		SharedPreferences settings = AllInOneActivity.mAct.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(NUM_FREE_PLAYS_USED_KEY, num);
		editor.commit();
	}
}
