/*
 * An Android activity, shown inside a parent activity, that lists launcher themes in a grid. For
 * the "installed" category it shows local theme packages through ThemePreviewAdapter. For any
 * other category it shows theme metadata that MetaThemeDownloader delivers to onProgress and
 * onComplete, which fill the shared themes list read by ImageAdapter. onResume picks the category
 * and adapter and registers the download-complete receiver, which onPause unregisters, so the two
 * calls stay paired. Tapping an online theme opens its details or enqueues its APK with
 * DownloadManager. Tapping an installed theme applies it on a worker thread that copies the
 * theme's config resources into the profile preferences and sets its wallpaper.
 */
package com.evbetec.bazooka.themes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbetec.bazooka.AlmostNexusSettingsHelper;
import com.evbetec.bazooka.R;
import com.evbetec.bazooka.lockscreen.KeyguardBootService;
import com.evbetec.bazooka.preference.PreferencesProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the downloader listener, grid click callbacks and dialog key listener itself, so this
 * one instance receives metadata batches, taps and progress-dialog key events.
 */
@SuppressWarnings("deprecation")
public class NTThemeChooserOnline extends Activity implements MetaThemeDownloader.MetaImageDownloadListener,
		AdapterView.OnItemClickListener,DialogInterface.OnKeyListener,AdapterView.OnItemLongClickListener{
	/**
	 * Intent extra key under which the tapped MetaTheme is passed to ThemeExtraDetailsActivity.
	 */
	public static final String EXTRA_DETAILS_DATA = "extra_details_data";			
	/**
	 * Name of the private SharedPreferences file where storeDownloadID writes entries keyed by
	 * DownloadManager id.
	 */
	public static final String ONLINE_THEMES = "online_themes";	 
	private static final String TAG = NTThemeChooserOnline.class.getSimpleName();
		
	private AlertDialog mDialog;
	private GridView mGridView;			
	/**
	 * Read from the intent in onResume; nearly every handler branches on whether it equals
	 * "installed".
	 */
	private String mCurrentCategory;	
	/**
	 * Points at the same list object as themes once ImageAdapter is built, so onItemClick and the
	 * adapter see every in-place update.
	 */
	private List<MetaTheme> mMetaThemes;
	private BaseAdapter mAdapter;
	/**
	 * Only ever set to -1 here, on resume and on the back key.
	 */
	private int mPreviousPos; 
	private int mBitmapHeight;
	private int mBitmapWidth;					
	/**
	 * The parent activity from getParent(); the details activity is started from it.
	 */
	private Context mContext;			
	private Context mAppContext;			
	private Resources mResources;
	private PackageManager mPackageManager;
	/**
	 * The app.apk file written by ApkDownloader; onDestroy deletes it if it exists.
	 */
	private File mDownloadFile;	
	/**
	 * cancelPotentialDownload flags this thread as cancelled when it is set.
	 */
	private ApkDownloader mApkDownloaderThread;  
		
	/**
	 * Package picked in the installed grid; read later by ApplyThemeRunnable on its own thread.
	 */
	private String mPackageName;   
	private ProgressDialog mProgressDialog;
	
	private boolean mAutoRotate;
	
	/**
	 * Shared LruCache from the MemoryCache singleton, handed to both adapters and released in
	 * onDestroy.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	
	private boolean mCancelDownload;
	private MetaThemeDownloader metaDownloader;
	/**
	 * Final and mutated only in place, because ImageAdapter keeps a reference to this exact list.
	 * It is cleared on each resume and filled by the downloader callbacks.
	 */
	private final List<MetaTheme> themes = new ArrayList<MetaTheme>();
	
	/**
	 * Created with the activity on the main thread, so ApkDownloader posts its UI work through it.
	 */
	private Handler mHandler = new Handler();
	
	
	@Override   
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// mAutoRotate is not assigned before this check in the shown code, so the portrait branch
		// is taken unless it is set elsewhere.
		if(mAutoRotate)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.theme_gallery);
		
		mGridView = (GridView) findViewById(R.id.gridview);					
		mGridView.setOnItemClickListener(this);  
		
		// Stored for launching the details activity; dialogs likewise build on the parent's
		// window.
		mContext = getParent();							
		mAppContext = this.getApplicationContext();		
		mPackageManager = this.getPackageManager();  
		mResources = this.getResources();	
		// The preview size from settings sizes each ImageView in ImageAdapter and is passed to
		// ThemePreviewAdapter.
		mBitmapWidth = AlmostNexusSettingsHelper.getOnlineBitmapWidth(this);	
		mBitmapHeight = AlmostNexusSettingsHelper.getOnlineBitmapHeight(this);	
		
		// Installs a process-wide cookie store so later HttpURLConnection requests keep cookies
		// between calls.
		CookieManager cookieManager = new CookieManager();
		CookieHandler.setDefault(cookieManager); 
		
		mMemoryCache = MemoryCache.getInstance(this).getCache();
	}	
	
	/**
	 * Installs a 10 MiB HTTP response cache under cacheDir/http. onResume calls it each time; if
	 * installation fails it only logs, and requests run uncached. onDestroy flushes whatever cache
	 * is installed.
	 */
	private void enableHttpResponseCache() {
	    try {
	        long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
	        File httpCacheDir = new File(getCacheDir(), "http");
	        Log.i(TAG, "HTTP response cache location :" + getCacheDir());
	        HttpResponseCache.install(httpCacheDir, httpCacheSize);
	    } catch (IOException e) {
	        Log.i(TAG, "HTTP response cache installation failed:" + e);
	    }
	} 	
	
	/**
	 * Only refreshes the grid. setIntent is not called, so readCategoryFromParcel still reads the
	 * intent that started the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
	
	public String getCategory(){
		return mCurrentCategory;
	}
	
  	public void resetPrevPosition(){
		mPreviousPos = -1;			
	}		
  	
/**
 * Order matters here. themes is emptied before a new adapter is built so entries from an earlier
 * visit are not shown. The category is read before yourTurn and the branch that use it. The
 * receiver is registered on every resume and unregistered in onPause.
 */
@Override
	protected void onResume() {
		super.onResume(); 
		themes.clear();
		enableHttpResponseCache();	
		resetPrevPosition();		
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();				
		readCategoryFromParcel();		
		// The chooser takes the swipes but on Latest, where a swipe goes back to Most popular.
		NTThemeChooserTabs.yourTurn = !"latest".equals(mCurrentCategory);
		// Both online branches install an ImageAdapter over the emptied list. Without a connection
		// the dialog offers Wi-Fi settings instead of starting a fetch.
		if(!mCurrentCategory.equals("installed")){
			if(!isWifiConnected()){
				mAdapter = new ImageAdapter(this, themes);
				mGridView.setAdapter(mAdapter);
				showNetworkDialog(); 
			}else{ 
				mAdapter = new ImageAdapter(this, themes);
				mGridView.setAdapter(mAdapter);
				downloadJson();         
			}
		}else{ 
			// The long-click uninstall is wired up only for the installed grid.
			mGridView.setOnItemLongClickListener(this);
			mAdapter = new ThemePreviewAdapter(this, null, mBitmapWidth, mBitmapHeight, mMemoryCache);
			mGridView.setAdapter(mAdapter);
			((ThemePreviewAdapter)mAdapter).resetAdapter();	    			
		} 					
		// registering a BroadcastReceiver to listen for the download complete event
		IntentFilter filter = new IntentFilter("com.evbetec.bazooka.THEME_DOWNLOAD_COMPLETE");
		registerReceiver(mDownloadListener, filter);
	}  
	 
	/**
	 * Takes the "CATEGORY" extra when the intent has any extras, and falls back to "installed"
	 * when it has none. For example, extra "latest" leads to the online grid with yourTurn set to
	 * false.
	 */
	private void readCategoryFromParcel(){
		Intent intent = this.getIntent(); 
		if(intent.getExtras() != null)
			mCurrentCategory = (String) intent.getExtras().get("CATEGORY"); 		
		else mCurrentCategory = "installed";  
	}
	       
    /**
     * Interrupts a still-running metadata task before starting a new one for the current category.
     * The locally stored JSON for the category is handed to the downloader, and the fetch starts
     * only when external storage is mounted.
     */
    private void downloadJson(){
    	if (metaDownloader != null && metaDownloader.getStatus() ==  
                AsyncTask.Status.RUNNING){  
            Log.v("online", "cancelling the previously runnig task");
            metaDownloader.cancel(true);  
        }
    	String localJson = MetaThemeParser.readLocalJson(mCurrentCategory);		
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		    metaDownloader = new MetaThemeDownloader(this, this, mCurrentCategory, localJson);
		    metaDownloader.execute();			
    	}else Toast.makeText(this, "Please insert SD card!", Toast.LENGTH_SHORT).show();
	}  	
	
	/**
	 * The guard stops a second dialog from stacking on a visible one. The negative button passes a
	 * null listener, so it just dismisses.
	 */
	private void showNetworkDialog(){
		if(mDialog==null || !mDialog.isShowing()){
			mDialog = new AlertDialog.Builder(getParent(), AlertDialog.THEME_HOLO_DARK).create();
			mDialog.setTitle(mResources.getString(R.string.dialog_title_network_error_msg));
			mDialog.setMessage(mResources.getString(R.string.dialog_network_unavailable_msg));
			mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Turn Wifi on",new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
				        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				        startActivity(intent);
				    }
			});
			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener)null);
			mDialog.show();
		}
	}
	
	/**
	 * Returns true for any connected active network, whatever its type, and false when there is no
	 * active network.
	 */
	private boolean isWifiConnected(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isConnected();
	}
				
	/**
	 * Replaces the list contents with the full result. Badges are marked before notifying, so the
	 * first redraw shows them. A null result only dismisses the progress dialog.
	 */
	@Override
	public void onComplete(final List<MetaTheme> metaThemes) {
		if(metaThemes!=null){
			themes.clear();
			themes.addAll(metaThemes);
			
			updateThemeInstallationStatus();	
			stopProgressDialog();
			mAdapter.notifyDataSetChanged();
		}else stopProgressDialog();
	}
	
	/**
	 * A non-null batch is appended, so 10 entries plus a batch of 5 gives 15. A null argument is
	 * taken as the signal to show the please-wait dialog.
	 */
	@Override
	public void onProgress(final List<MetaTheme> metaThemes) {
		if(metaThemes!=null){
			themes.addAll(metaThemes);
			updateThemeInstallationStatus();
			stopProgressDialog();
			mAdapter.notifyDataSetChanged();
		}else startProgressDialog(R.string.dialog_title_please_wait_msg, R.string.dialog_title_processing_msg);
	}
	
	/**
	 * Does nothing; the grid keeps whatever entries have already arrived.
	 */
	@Override
	public void onError() {
	}
	
	/**
	 * Queries the installed theme packages once, then reuses that list to mark every entry.
	 */
	private void updateThemeInstallationStatus(){
		List<String> installedThemePackageList = getInstalledThemePackageNames();
		for(int i = 0; i < themes.size(); i++)
			markInstallationStatus(installedThemePackageList, themes.get(i));
	}
	
	/**
	 * Sets the flag to true, returns on the first case-insensitive match ("com.x.Theme" matches
	 * "com.x.theme"), and sets it to false if no package matches. A null list or theme leaves the
	 * flag unchanged.
	 */
	private void markInstallationStatus(List<String> installedThemePackageList, 
			                        MetaTheme metaTheme){
    	if(installedThemePackageList == null || metaTheme==null)
    		return;
    	metaTheme.setThemeInstalled(true);
		for (int j=0; j < installedThemePackageList.size(); j++) {
			if (metaTheme.getPackageName().equalsIgnoreCase(installedThemePackageList.get(j)))
				return;
		}		
		metaTheme.setThemeInstalled(false);
	}		
	
	/**
	 * Collects the package of each activity that answers the "org.adw.launcher.THEMES" action with
	 * the default category. A package with several such activities appears once per activity. The
	 * literal "9T.Default theme" is skipped.
	 */
	public List<String> getInstalledThemePackageNames(){
		Intent themesIntent = new Intent("org.adw.launcher.THEMES");
		themesIntent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(themesIntent,0);
		
		List<String> themePackageNamesArray = new ArrayList<String>();
		for(int i=0; i<list.size(); i++){
			String packageName = list.get(i).activityInfo.packageName;			
			if(!packageName.equals("9T.Default theme"))
				themePackageNamesArray.add(packageName);
		}							
		return themePackageNamesArray;
	}
	
	/**
	 * Binds the downloaded metadata list to grid cells, loading previews through the shared bitmap
	 * downloader.
	 */
	public class ImageAdapter extends BaseAdapter { 
		private AsyncBitmapDownloader downloader;
				
		/**
		 * Assigns the outer mMetaThemes, which makes the passed list the one every click handler
		 * reads.
		 */
		private ImageAdapter(Context context, List<MetaTheme> metaThemeList){ 
			downloader = AsyncBitmapDownloader.getInstance(context);
			downloader.setMemoryCache(mMemoryCache);
			mMetaThemes = metaThemeList;
		}
		
		/**
		 * Releases the shared downloader singleton; this adapter can no longer load previews
		 * afterwards. It is only reached from onDestroy.
		 */
		public void freeBitmapDownloader(){
			AsyncBitmapDownloader.freeAsyncBitmapDownloaderSingleton();
			downloader = null;
		}
		
		@Override
		public int getCount() {
			return mMetaThemes.size();
		}

		@Override
		public MetaTheme getItem(int position) {
			return mMetaThemes.get(position);
		}

		@Override
		public long getItemId(int position) { 
			// Uses the entry's hashCode, so two entries can share an id.
			return mMetaThemes.get(position).hashCode();
		}

		/**
		 * Inflates a row and sizes its preview only when there is no view to recycle. The badge,
		 * name and preview are rebound on every call, so a recycled row never keeps another
		 * theme's content.
		 */
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.theme_boxed, null);
				row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							
				ImageView imageView = (ImageView) row.findViewById(R.id.theme_preview);			
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(mBitmapWidth, mBitmapHeight));
			}
                ImageView installationStatus = (ImageView) row.findViewById(R.id.installation_status);
                if(!mMetaThemes.get(position).isThemeInstalled())
                	installationStatus.setVisibility(View.GONE);
                else installationStatus.setVisibility(View.VISIBLE);                
                                                               
                ImageView imageView = (ImageView) row.findViewById(R.id.theme_preview); 
                TextView text = (TextView) row.findViewById(R.id.theme_name);             
                text.setTextColor(Color.WHITE); 
                text.setGravity(Gravity.CENTER|Gravity.BOTTOM);
                text.setText(mMetaThemes.get(position).getThemeName());                
                
                downloader.download(mMetaThemes.get(position).getThemePreview(), imageView);                		
			return row;
		}
	}
			
	/**
	 * Does nothing when there is no dialog or it is hidden. It swallows the
	 * IllegalArgumentException that dismiss can throw once the dialog's window is gone.
	 */
	public void stopProgressDialog(){
		if(mProgressDialog!=null){
			if(mProgressDialog.isShowing()){
				try{
					mProgressDialog.dismiss();
				}catch(IllegalArgumentException e){
				
				}
			}
		}
	}	
	
	/**
	 * Frees the bitmap downloader, deletes the temporary app.apk and flushes the installed HTTP
	 * cache so written responses persist. It then releases the memory cache.
	 */
	@Override
	 protected void onDestroy() {
	        super.onDestroy();
	        freeAsyncBitmapDownloader();	        
	        if(mDownloadFile!=null && mDownloadFile.exists())
	        	mDownloadFile.delete();
	        HttpResponseCache cache = HttpResponseCache.getInstalled();
	        if (cache != null)
	        	cache.flush();	        
	        MemoryCache.freeMemoryCache();
	        
	    }	
	
	/**
	 * Only ImageAdapter owns a bitmap downloader, so ThemePreviewAdapter is skipped.
	 */
	private void freeAsyncBitmapDownloader(){
		if((mAdapter != null) && (mAdapter instanceof ImageAdapter)){
        	((ImageAdapter) mAdapter).freeBitmapDownloader();
        }
	}
	
	public void notifyDataSetChanged(){
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * In an online category, an installed theme gets a toast. Otherwise, with a connection and
	 * mounted storage, a theme with previews opens its details from the parent context and one
	 * without previews is downloaded directly. In the installed category, the tapped package is
	 * stored and applied off the main thread under a progress dialog.
	 */
	public void onItemClick(AdapterView<?> av, View v, int position,
			long id) {	
		if(!mCurrentCategory.equals("installed")){
			if (mMetaThemes.get(position).isThemeInstalled()) 
                Toast.makeText(this, "Theme already installed", Toast.LENGTH_SHORT).show();
			else if(isWifiConnected()){				
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){				
					if(mMetaThemes.get(position).getPreviewCount() != 0){
							Intent intent = new Intent(mContext, ThemeExtraDetailsActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra(EXTRA_DETAILS_DATA, mMetaThemes.get(position));
							mContext.startActivity(intent);						
					}else{	
						downloadThemeApk(this, mMetaThemes.get(position));
				}
			}else Toast.makeText(this, "Please insert SD card !", Toast.LENGTH_SHORT).show();					
				
		}else showNetworkDialog();
		}else{
			mPackageName = ((ThemePreviewAdapter)mAdapter).getPackageNameAtPos(position);						
			startProgressDialog(R.string.dialog_title_please_wait_msg, R.string.dialog_body_applying_theme_msg);
			new Thread(new ApplyThemeRunnable()).start();
		}			
	}
	
	/**
	 * Enqueues the theme's APK with DownloadManager and stores its download id, unless installs
	 * from unknown sources are off or the APK is being downloaded already.
	 */
	static void downloadThemeApk(Context context, MetaTheme theme) {
		try{
			// A missing setting is only logged and the download goes ahead; only an explicit 0
			// stops it.
			int setting = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
			if(setting==0){
				Toast.makeText(context, context.getString(R.string.unknown_sources_exception_msg),
						Toast.LENGTH_LONG).show();	
				return;
			}									
		}catch (Settings.SettingNotFoundException e) {
			Log.v("online", "Settings Not Found Exception");
		}
								
		String downloadUrl = theme.getThemeApk();
		Uri themeDownloaduri = Uri.parse(downloadUrl); 
		
		// Path separators in the name become underscores, so "Dark/Blue" is saved as
		// "Dark_Blue.apk".
		final String fileName = theme.getThemeName()
				.replace(File.separatorChar, '_').replace('/', '_').replace('\\', '_') + ".apk"; 
		File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), fileName);		
		
		final DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);						
		// An in-progress download with the same title skips the enqueue. Otherwise an older file
		// of that name is deleted so the stored path refers to the new download.
		if(!queryManagerForFile(context, mgr, downloadedFile, theme.getThemeName())){
			if(downloadedFile!=null && downloadedFile.exists())							
				downloadedFile.delete();							
			// Makes sure the public Downloads folder exists before DownloadManager writes into it.
			Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).mkdirs();	
			final DownloadManager.Request request = new DownloadManager.Request(themeDownloaduri);
			request.setTitle(theme.getThemeName());
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
				
			Toast.makeText(context, "Download started... ", Toast.LENGTH_SHORT).show();
			// The returned id becomes the key prefix for the stored file name, path and package.
			long enqueue = mgr.enqueue(request);																
			
            // storing the filename for future use
			storeDownloadID(context, enqueue, fileName, Uri.fromFile(downloadedFile).toString(), 
					theme.getPackageName());					            
		}
	}
	
	 /**
	  * Scans pending, running and paused downloads for one whose title exactly equals targetName.
	  * On a match it toasts and returns true. An exception while reading rows ends the scan with
	  * the result found so far, and the cursor is closed in finally.
	  */
	 public static boolean queryManagerForFile(Context context, DownloadManager mgr, File downloadedFile, String targetName) {
		 boolean queryResponse = false;
		 Cursor cursor = null;
		 DownloadManager.Query query = new DownloadManager.Query();
		 // The status filter takes a bitmask, so the three states are ORed together.
		 query.setFilterByStatus(DownloadManager.STATUS_PENDING 
					|DownloadManager.STATUS_RUNNING
					|DownloadManager.STATUS_PAUSED);
		 cursor = mgr.query(query);
		 try{		 
		
		 while (cursor.moveToNext()) {
			 String currentTitle = cursor.getString(
					 cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
			 if(currentTitle!=null)
				 if(currentTitle.equals(targetName)){
					 Toast.makeText(context, "Download in progress ", Toast.LENGTH_SHORT).show();
					 queryResponse = true;
					 break;
				 }
			}
		 }catch(Exception e){
			 try{
				 cursor.close();
			 }catch(NullPointerException ne){
				 
			 }
		 }finally{
			 if(cursor!=null)
				 cursor.close();
		 }

		 return queryResponse;

     }
	
	/**
	 * Streams a URL into app.apk, checking its cancel flag between steps and before writing each 1
	 * KB chunk. When it finishes uncancelled, it opens the package installer on the main thread.
	 */
	class ApkDownloader extends Thread {  
		private String downloadUrl;		
		private boolean mStopDownload = false;
		
		public ApkDownloader(String downloadUrl){			
			this.downloadUrl = downloadUrl;			
		}  
		
		public void setDownloadCancelled(boolean cancelled){
			mStopDownload = cancelled;
		} 			
		
		public boolean isDownloadCancelled(){
			return mStopDownload;			
		}  
		
	    public void run() {
	    	  URL url = null;
		      HttpURLConnection conn = null;
		      InputStream inputStream = null;
		      FileOutputStream fos = null;
		      
		        try {
		        	if(isDownloadCancelled())
		        		return;
		            url = new URL(downloadUrl);
		            conn = (HttpURLConnection) url.openConnection();
		            conn.setRequestMethod("GET");
		            conn.setDoOutput(true);
		            conn.connect();
		            if(isDownloadCancelled())
		            	return;
		            String sdcard="";
		            
		            // Falls back to the app's internal files directory when external storage is
		            // not mounted. The permission calls open the folder and file to all users so
		            // the installer can read them.
		            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		            	sdcard = NTThemeChooserOnline.this.getFilesDir().getAbsolutePath();
		            else	sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		            File createDir = new File(sdcard);
		            createDir.mkdirs();
		            try{	
		            	createDir.setExecutable(true, false);
			            createDir.setReadable(true, false);
			            createDir.setWritable(true, false);
		            }catch(NoSuchMethodError e){
		            	Log.v("online", "NoSuchMethodError ");
		            }
		            // The fixed name means each download overwrites the previous app.apk.
		            mDownloadFile = new File(createDir +"/"+"app.apk");
		            mDownloadFile.createNewFile();
		            try{
		            	mDownloadFile.setReadable(true, false);
		            	mDownloadFile.setWritable(true, false);
		            	mDownloadFile.setExecutable(true, false);
		            }catch(NoSuchMethodError n){
		            	Log.v("online", "NoSuchMethodError ");
		            }
		            fos = new FileOutputStream(mDownloadFile);
		            
		            //get file input stream;
		            //then start writing it to fos;
		            if(isDownloadCancelled())
		            	return;
		            inputStream = conn.getInputStream();
		            byte[] buffer = new byte[1024]; //read 1kbyte at a time;
		            // Reads until read returns -1. A cancel stops the writes and leaves a partial
		            // file.
		            for(;;){
		            	int len = inputStream.read(buffer);
		            	if(len==-1){
		            		break;
		            	}
		            	if(!isDownloadCancelled())
		            		fos.write(buffer, 0, len);
		            	else break;		            	
		            }
		        } catch (FileNotFoundException e) {
		            Log.v("online", "file not found exception");
		            stopProgressDialog();		            
		            return;
		        } catch (IOException e) {
		            stopProgressDialog();
		            return;
		        } finally {
		        	Log.v("online", "closing the streams");
		            try {
		                if (fos != null) fos.close();
		                if (inputStream != null) inputStream.close();
		                if (conn != null)  conn.disconnect();
		            } catch (IOException e) {
		            	Log.v("online", "error closing the streams");
		            }
		        }
		        // Checked again after the streams close and again inside the posted runnable,
		        // since a cancel can arrive in between.
		        if(isDownloadCancelled())
		        	return;
		        mHandler.post(new Runnable(){
		        	public void run(){
		        		stopProgressDialog();
		        		if(!isDownloadCancelled()){
		        			Intent intent = new Intent(Intent.ACTION_VIEW)
		        			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)    			
		        			.setDataAndType(
		        					Uri.fromFile(mDownloadFile),
		        			"application/vnd.android.package-archive");				
		        			mAppContext.startActivity(intent);
		        		}		        		
		        	}
		        });		        
		}
	}	
	
	/**
	 * Builds a new non-cancelable dialog only when none is showing, and routes its key events to
	 * onKey. A BadTokenException from a window that is no longer valid is only logged.
	 */
	public void startProgressDialog(int titleID, int msgId){
		 try{
			 if(mProgressDialog == null || !mProgressDialog.isShowing()){
	             mProgressDialog = new ProgressDialog(getParent(), 
	            		                         AlertDialog.THEME_HOLO_DARK);
	             mProgressDialog.setCancelable(false);
	             mProgressDialog.setTitle(mResources.getString(titleID));
	             mProgressDialog.setMessage(mResources.getString(msgId));
	             mProgressDialog.setOnKeyListener(this);
	             mProgressDialog.show();       
			 }
		 }catch(WindowManager.BadTokenException e){
			 Log.v("profiles", "bad token exception");
		 }
	}
	
	/**
	 * Writes three keys per download. For id 42 they are "42FILENAME", "42PATH" and "42PACKAGE".
	 * commit saves them synchronously.
	 */
	private static void storeDownloadID(Context context, long downloadId, String fileName, String filePath, String packageName){
		Log.v("ThemeChooser", "NTThemeChooserOnline storeDownloadID");
		SharedPreferences downloadIDmap = context.getSharedPreferences(ONLINE_THEMES, Context.MODE_PRIVATE);
		SharedPreferences.Editor themeDownloadIDEditor = downloadIDmap.edit();
		themeDownloadIDEditor.putString(downloadId+"FILENAME", fileName);
		themeDownloadIDEditor.putString(downloadId+"PATH", filePath);
		themeDownloadIDEditor.putString(downloadId+"PACKAGE", packageName);
		Log.v("ThemeChooser", "NTThemeChooserOnline storeDownloadID fileName, filePath, packageName"
				+fileName+" :"+filePath+" :"+packageName);
		themeDownloadIDEditor.commit();
	}
		
	/**
	 * Home is consumed while an online dialog shows. Back is always consumed, so it never closes
	 * the dialog by itself; in online categories it also cancels the download.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_HOME:
			Log.v("online", "keycode home");
			if(!mCurrentCategory.equals("installed"))
				return true;		
			return false;
		case KeyEvent.KEYCODE_BACK:
			resetPrevPosition();
			if(!mCurrentCategory.equals("installed"))
				cancelPotentialDownload();
			return true;
		}
		return false;
	}
	
	/**
	 * Dereferences mProgressDialog without a null check, which holds because it is only reached
	 * from that dialog's key listener.
	 */
	private void cancelPotentialDownload(){			
		if(mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if(mApkDownloaderThread!=null)
			mApkDownloaderThread.setDownloadCancelled(true);
	} 
	
	BroadcastReceiver mDownloadListener = new ThemeDownloadCompleteReceiver();
	
	/**
	 * In online categories it re-marks the installed badges; in the installed category it reloads
	 * the preview adapter.
	 */
	class ThemeDownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("online", "ThemeDownloadCompleteReceiver onReceive");
		if(!mCurrentCategory.equals("installed")){				
			updateThemeInstallationStatus();	
			mAdapter.notifyDataSetChanged();
		}else if(mAdapter instanceof ThemePreviewAdapter)
			((ThemePreviewAdapter)mAdapter).resetAdapter();			    					
	}		
	}

	/**
	 * Launches the uninstall screen for the pressed package. When that package equals the stored
	 * theme package, looked up with "9T.Default theme" as default, the activity finishes. It
	 * always returns true, so the press is consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
		if(mAdapter instanceof ThemePreviewAdapter){
			final ThemePreviewAdapter adapter = (ThemePreviewAdapter)mAdapter;
			Intent unInstall = new Intent(Intent.ACTION_DELETE);
			if(adapter.getPackageNameAtPos(position)!=null){
				final String packageName = adapter.getPackageNameAtPos(position);								
			    unInstall.setData(Uri.parse("package:"+packageName));
			    unInstall.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
			    		| Intent.FLAG_ACTIVITY_CLEAR_TOP);			    
                startActivity(unInstall); 
            	if(AlmostNexusSettingsHelper.getThemePackageName(mContext,
						"9T.Default theme").equals(packageName)){
					finish();
				}			                
			}			 		
		}
		return true;
	}		
			
	/**
	 * Runs on a worker thread and writes the chosen package to the profile preferences. For any
	 * theme but the default, it copies optional settings from the theme package's own resources.
	 */
	private class ApplyThemeRunnable implements Runnable{
				
		@Override
		public void run() {			
			SharedPreferences sp = getSharedPreferences(AlmostNexusSettingsHelper.getProfile(), Context.MODE_PRIVATE);
			if(sp != null){          
				SharedPreferences.Editor editor = sp.edit();
				if(editor != null) {
					editor.putString("themePackageName", mPackageName);    					
					if(!mPackageName.equals("9T.Default theme")){
						try {
							Resources themeResources;
							if(mPackageManager == null)
								themeResources = getPackageManager().getResourcesForApplication(mPackageName);
							else themeResources = mPackageManager.getResourcesForApplication(mPackageName);
							
							// getIdentifier returns 0 when the theme does not define a resource,
							// and that preference is then left as it was.
							int config_uiABBgId = themeResources.getIdentifier("config_uiABBg", "bool", mPackageName);
							if(config_uiABBgId != 0) {
								final boolean config_uiABBg = themeResources.getBoolean(config_uiABBgId);
								editor.putBoolean("uiABBg", config_uiABBg);
							}
							int config_new_selectorsId = themeResources.getIdentifier("config_new_selectors", "bool", mPackageName);
							if(config_new_selectorsId != 0) {
								final boolean config_new_selectors = themeResources.getBoolean(config_new_selectorsId);
								editor.putBoolean("uiNewSelectors", config_new_selectors);
							}
							int config_drawerLabelsId = themeResources.getIdentifier("config_drawerLabels", "bool", mPackageName);
							if(config_drawerLabelsId != 0){
								final boolean config_drawerLabels = themeResources.getBoolean(config_drawerLabelsId);
								editor.putBoolean("drawerLabels", config_drawerLabels);
							}
							int config_fadeDrawerLabelsId = themeResources.getIdentifier("config_fadeDrawerLabels", "bool", mPackageName);
							if(config_fadeDrawerLabelsId != 0){
								final boolean config_fadeDrawerLabels = themeResources.getBoolean(config_fadeDrawerLabelsId);
								editor.putBoolean("fadeDrawerLabels", config_fadeDrawerLabels);
							}
							int config_desktop_indicatorId = themeResources.getIdentifier("config_desktop_indicator", "bool", mPackageName);
							if(config_desktop_indicatorId != 0){
								final boolean config_desktop_indicator = themeResources.getBoolean(config_desktop_indicatorId);
								editor.putBoolean("uiDesktopIndicator", config_desktop_indicator);
							}
							int config_highlights_colorId = themeResources.getIdentifier("config_highlights_color", "integer", mPackageName);
							if(config_highlights_colorId != 0){
								final int config_highlights_color = themeResources.getInteger(config_highlights_colorId);
								editor.putInt("highlights_color", config_highlights_color); 
							}
							int config_highlights_color_focusId = themeResources.getIdentifier("config_highlights_color_focus", "integer", mPackageName);
							if(config_highlights_color_focusId != 0){
								final int config_highlights_color_focus = themeResources.getInteger(config_highlights_color_focusId);
								editor.putInt("highlights_color_focus", config_highlights_color_focus);
							}
							int config_drawer_colorId = themeResources.getIdentifier("config_drawer_color", "integer", mPackageName);						
							if(config_drawer_colorId != 0){
								final int config_drawer_color = themeResources.getInteger(config_drawer_colorId);
								editor.putInt("drawer_color", config_drawer_color);
							}
							int config_desktop_indicator_typeId = themeResources.getIdentifier("config_desktop_indicator_type", "string", mPackageName);
							if(config_desktop_indicator_typeId != 0){
								final String config_desktop_indicator_type = themeResources.getString(config_desktop_indicator_typeId);
								editor.putString("uiDesktopIndicatorType", config_desktop_indicator_type);
							}						
							int config_ab_scale_factorId = themeResources.getIdentifier("config_ab_scale_factor", "integer", mPackageName);
							if(config_ab_scale_factorId != 0){
								final int config_ab_scale_factor = themeResources.getInteger(config_ab_scale_factorId);
								editor.putInt("uiScaleAB", config_ab_scale_factor);  
							}
							
							int dock_styleId = themeResources.getIdentifier("main_dock_style", "string", mPackageName);
							if(dock_styleId != 0){
								final String dock_style = themeResources.getString(dock_styleId);
								editor.putString("main_dock_style", dock_style);
							}
							// The wallpaper is set before the preferences are committed.
							setThemeSpecificWallpaper(themeResources, mPackageName);
							
							// Starts the lockscreen service when its toggle is on, which is the
							// default.
							if(PreferencesProvider.Application.getLockscreenToggle(mAppContext,
									true)){
								KeyguardBootService.startService(mAppContext);
							}
							
							if(mProgressDialog.isShowing())
								mProgressDialog.dismiss();
							editor.commit();							
						} catch (PackageManager.NameNotFoundException e) {
							Log.e(TAG, "NameNotFoundException" + e);
						} 

					} else {
						editor.commit();
					}    			    			    				
				}
				if(mProgressDialog.isShowing()) {
					Log.e(TAG,"Dismissing dialog");
					mProgressDialog.dismiss();
				}
				// Finishes after the apply completes or fails.
				finish();
			}else{
				Log.e(TAG," Editor object is null");
				if(mProgressDialog.isShowing()) {
					Log.e(TAG," dismissing dialog Editor object is null");
					mProgressDialog.dismiss();
				}
				finish();
			}
		}
	}
	
	/**
	 * Dismisses any visible dialog and unregisters the receiver that onResume registered.
	 */
	@Override
	protected void onPause() {
		if(mProgressDialog!=null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		unregisterReceiver(mDownloadListener);
		super.onPause();
	}
	
			/**
			 * Looks up a "theme_wallpaper" drawable in the theme package and decodes it at full
			 * ARGB_8888 quality. An out-of-memory error only dismisses the dialog, leaving the
			 * wallpaper unchanged. A decoded bitmap is recycled after WallpaperManager takes it.
			 */
			public void setThemeSpecificWallpaper(Resources themeResources, String packageName){
				// Set the theme specific wallpaper, if the theme provides one.
				int wallpaperId  =  themeResources.getIdentifier("theme_wallpaper","drawable",packageName);

				if (wallpaperId != 0) {
					Log.v(TAG, "wallpaperID is = " + wallpaperId);
					Bitmap wallpaper = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					try {
						wallpaper = BitmapFactory.decodeResource(themeResources, wallpaperId,
								options);
					} catch(OutOfMemoryError exception) {
						if(mProgressDialog.isShowing()){
							Log.e(TAG,"Dismissing dialog out of memory");
							mProgressDialog.dismiss();
						}
					}
					if(wallpaper != null) {
						try{
							Log.v(TAG, "wallpaper is not null");
							WallpaperManager wm = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
							wm.setBitmap(wallpaper);
							wallpaper.recycle();
						} catch (Exception e) {
							Log.e(TAG,"getSystemService for wallpaper failed");
						}
					}
				}
			}	
	
	}
