/*
 * Hosts the voice-changer screen, which plays an audio file through native effects, records or
 * monitors the microphone, and saves, shares or sets the processed result as a ringtone. Clicks,
 * popup menu picks and dialog results all end up in onClick or eventCompleted, which then call the
 * native player and recorder methods declared at the bottom. Shared state ties these paths
 * together: mFileName is the current audio path, mState selects the effect, isRelease says whether
 * a native player exists, isPlaying and isOnSeek gate the progress updater, and isMic marks an
 * active mic or record session. The intent extra "isRecord" picks between a recordings list and
 * the effect grid.
 */
package com.pelvevex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelvevex.adapter.ItemAdapter;
import com.pelvevex.adapter.RecordAdapter;
import com.pelvevex.command.ReplaceTo;
import com.pelvevex.command.URLCommand;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.custom.CustomDialog;
import com.pelvevex.libs.popup.ActionItem;
import com.pelvevex.libs.popup.QuickAction;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.util.MainUtils;
import com.pelvevex.util.OpenFileUtils;
import com.evtavia.funnyvoicechanger.Helper;
import com.evtavia.funnyvoicechanger.R;
import com.evtavia.funnyvoicechanger.WaveformFragment;
import com.evtavia.funnyvoicechanger.WaveformView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, InterfaceUtils.EventListener, View.OnTouchListener {

	/**
	 * Popup menus built once in onCreate. quick holds the share/rate/more-apps entries, and
	 * quickTool holds the save, share and ringtone actions for the current sound.
	 */
	private QuickAction quick, quickTool;
	private ImageView imgMenu, imgHome,imgOption, imgPlayPause;
	private RelativeLayout rlMic, rlRecord, rlFile, imgThump;
	/**
	 * True while a native mic or record session started by startRecordAndPlay is running. The MIC
	 * and RECORD buttons and the back key check it to stop that session rather than start another
	 * one.
	 */
	private boolean isMic = false;
	private TextView tvMic, tvRecord, tvPath, tvTime;
	private LinearLayout llAMOption;
	private CountDownTimer countDownTimer;
	private GridViewWithHeaderAndFooter gvItems;
	private WaveformView mRealtimeWaveformView;
	private SeekBar sbMain;

	/**
	 * isPlaying mirrors the play/pause icon. isOnSeek is raised while the seek bar pushes a
	 * position, so the updater skips updateSeed. isRelease is true whenever no native player
	 * exists, and it is reset by releaseMusic.
	 */
	private boolean isPlaying, isOnSeek, isRelease;
	private String mFileName,mName;

	private TelephonyManager mTelephonyMgr;
	/**
	 * mState indexes both URLCommand.VOICE_NAME and getEffect. When it holds the last index,
	 * getEffect uses the user's custom settings instead of a preset.
	 */
	private int mDuration,mState;

	private ItemAdapter adapter;
	/**
	 * The list shown in gvItems. ShowListTask swaps this for a fresh list before refilling it, so
	 * adapters built from an earlier list keep that older instance.
	 */
	private ArrayList<ItemModel> mdata;
	private FrameLayout mFl;
	/**
	 * Read from the "isRecord" intent extra. It switches the screen between the recordings list
	 * and the effect grid, and it changes how the back key and list refresh behave.
	 */
	private boolean misRecordPage;
	private RecordAdapter mRecordAdapter;
	private AdView mBannerAd;
	private InterstitialAd mInterstitialAd;

	/**
	 * Pauses playback when a call rings or is answered. The listener is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING
					|| (state == TelephonyManager.CALL_STATE_OFFHOOK)) {
				if (isPlaying) {
					try {
						pauseMedia();
					} catch(NoSuchMethodError e){
						e.printStackTrace();
					} catch(NullPointerException e){
						e.printStackTrace();
					} catch(IllegalStateException e){
						e.printStackTrace();
					} catch(NumberFormatException e){
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};
	CustomWaveformFragment cWfm;
	ServiceConnection mServiceConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName nameOfClass, IBinder bnd) {

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {

		}

	};

	@SuppressLint({ "ClickableViewAccessibility", "WrongConstant" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * PERMISSION
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// If any one of these permissions is denied, the whole array is requested in one
			// prompt with request code 101. The break stops a second prompt for a later denied
			// entry.
			String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
					requestPermissions(permissions, 101);
					break;
				}
			}
		}
		setContentView(R.layout.activity_main);

		// Closes the activity when the installed package name differs from the one expected here.
		// Setup below still runs for this instance, because finish() does not return early.
		if (!getPackageName().equals("com.evtavia.funnyvoicechanger")) {
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Window window = getWindow();

				// clear FLAG_TRANSLUCENT_STATUS flag:
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

				// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

				// finally change the color
				window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		gvItems = findViewById(R.id.lvAMSearch);
		imgHome = findViewById(R.id.imgAMFav);
		imgMenu = findViewById(R.id.imgAMSearchIcon);
		imgThump = findViewById(R.id.imgThump);

		tvMic = findViewById(R.id.tvMic);
		tvRecord = findViewById(R.id.tvRecord);
		tvPath = findViewById(R.id.tvpath);

		imgOption = findViewById(R.id.imgOption);
		imgPlayPause = findViewById(R.id.imgDelete);

		rlMic = findViewById(R.id.rlMic);
		llAMOption = findViewById(R.id.llAMOption);
		rlRecord = findViewById(R.id.rlRecord);
		rlFile = findViewById(R.id.rlFile);

		tvTime = findViewById(R.id.tvTime);

		sbMain = findViewById(R.id.sbMain);
		mRealtimeWaveformView = findViewById(R.id.waveformView);

		imgHome.setOnClickListener(this);
		imgMenu.setOnClickListener(this);
		rlMic.setOnClickListener(this);
		rlRecord.setOnClickListener(this);
		rlFile.setOnClickListener(this);
		imgOption.setOnClickListener(this);
		imgPlayPause.setOnClickListener(this);

		sbMain.setOnTouchListener(this);

		TouchEffectUtils.attach(imgHome);
		TouchEffectUtils.attach(imgMenu);
		TouchEffectUtils.attach(rlMic);
		TouchEffectUtils.attach(rlRecord);
		TouchEffectUtils.attach(rlFile);
		TouchEffectUtils.attach(imgOption);
		TouchEffectUtils.attach(imgPlayPause);

		actionTool();
		actionOption();
		initFiles();

		// Decides which init path runs and which list ShowListTask builds. Defaults to the
		// effect-grid page when the extra is absent.
		misRecordPage = getIntent().getBooleanExtra("isRecord", false);
		if (misRecordPage) {
			try {
				initRecord();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				initMain();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// recording is limited to 30 minutes
		countDownTimer = new MyCountDownTimer(1800000, 1);

		// Starting state: no native player exists, nothing is playing, and the effect index is 0.
		// The waveform view starts with 1024 zero samples, so it draws a flat line until real
		// samples arrive.
		isPlaying = false;
		isOnSeek = false;
		isRelease = true;
		mDuration = 0;
		mState=0;
		mRealtimeWaveformView.setSamples(new short[1024]);

		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// getSystemService can return null on devices without telephony, so call-state pausing is
		// simply skipped there.
		if (mTelephonyMgr != null)
			mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Fills the list asynchronously. The updater thread starts right after and keeps running
		// until onDestroy interrupts it.
		new ShowListTask().execute();

		startPlayProgressUpdater();

		/*
		ADS
		 */
		mBannerAd = findViewById(R.id.banner_AdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mBannerAd.loadAd(adRequest);
		// The banner becomes visible only once an ad has actually loaded. A failed load leaves its
		// visibility as set by the layout.
		mBannerAd.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				mBannerAd.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
			}
		});
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.InterstitialAd));
		// When the interstitial is dismissed, navigation to the album screen continues. This is
		// the second half of the showInterstitial flow.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				PassIntent();
			}
		});
		LoadInterstitial();
	}
	/**
	 * Requests a new interstitial only when none is loading or already loaded, which avoids
	 * stacking duplicate requests.
	 */
	private void LoadInterstitial() {
		if ((!mInterstitialAd.isLoading()) && (!mInterstitialAd.isLoaded()) ) {
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}
	/**
	 * When an ad is ready it is shown, and PassIntent runs later from onAdClosed. Otherwise
	 * PassIntent runs at once, so "My Album" never waits on an ad.
	 */
	private void showInterstitial() {
		if ((mInterstitialAd != null) && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}else {
			PassIntent();
		}

	}
	/**
	 * Opens MyAlbumActivity with CLEAR_TOP, then finishes this activity so it does not stay under
	 * the album screen.
	 */
	private void PassIntent() {
		Intent intent = new Intent(getApplicationContext(),
				MyAlbumActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	/**
	 * Returns true only when an active network exists and is connected or connecting. A null
	 * active network gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	/**
	 * Makes sure the SingKaraoke folder and a default recorded.wav exist. The default PATH and
	 * RECORD_PATH preferences point at that file, so it is copied from assets only when missing.
	 */
	private void initFiles() {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SingKaraoke/");
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!new File(file.getPath()+"/recorded.wav").exists()) {
			try {
				FileUtils.copyAssetToFolder(getApplicationContext(), "recorded.wav",file.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		// Registers this activity as the global InterfaceUtils listener each time it resumes.
		// Dialog results from CustomDialog then arrive at eventCompleted here.
		InterfaceUtils.mListener = this;
		Utils.alertRating(this, "Rating", "If you like this app, would you mind take a minute to rate this. Thanks!");
		super.onResume();
	}

	/**
	 * Sets the seek bar maximum 100 below the given value, so 60000 gives a maximum of 59900. The
	 * waveform view is then refilled with samples taken from the native buffer.
	 */
	void getDuration(int i) {
		sbMain.setMax(i - 100);
		short[] f = GetBuffer();
		mRealtimeWaveformView.setSamples(f);

	}

	/**
	 * Stores a position in mDuration and moves the seek bar to it. No native call is made here.
	 */
	void javaDefineString(final int s) {
		mDuration = s;
		sbMain.setProgress(mDuration);

	}

	Thread updateThread;

	/**
	 * Runs a background loop that wakes every 100 ms and posts to the UI thread. That post calls
	 * the native updateSeed only while playing and not seeking. The loop ends when onDestroy
	 * interrupts the thread, because an interrupt during sleep throws and reaches the break.
	 */
	public void startPlayProgressUpdater() {
		updateThread = new Thread(new Runnable() {
			public void run() {
				while (!updateThread.isInterrupted()) {
					try {
						Thread.sleep(100);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isOnSeek) {
									if (isPlaying) {
										updateSeed();
									}
								}
							}

						});
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		updateThread.start();
	}


	/**
	 * Sets up the recordings page. The file path comes from RECORD_PATH, which falls back to
	 * recorded.wav in SingKaraoke on first use. Home, menu and the options strip are hidden, and
	 * the grid becomes a one-column list.
	 */
	@SuppressLint("WrongConstant")
	private void initRecord() {
		if(Utils.getStringPreferences(getApplicationContext(),"RECORD_PATH").equals("")){
			try {
				Utils.setStringPreferences(getApplicationContext(), "RECORD_PATH", URLCommand.SDCARD_PATH + "/SingKaraoke/recorded.wav");
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mFileName =  Utils.getStringPreferences(getApplicationContext(), "RECORD_PATH");
		imgHome.setVisibility(View.GONE);
		imgMenu.setVisibility(View.GONE);
		llAMOption.setVisibility(View.GONE);
		gvItems.setNumColumns(1);
		tvPath.setText(mFileName);

	}
	/**
	 * Sets up the effect page. A file passed in by another app's intent becomes the stored PATH,
	 * but only if that path exists on disk. An empty PATH falls back to the bundled recorded.wav.
	 * The underlined path label doubles as a file picker, and the waveform loads after
	 * showWFMain's delay.
	 */
	private void initMain() {
		//get path if start by another app
		Uri uri = getIntent().getData();
		// Only the URI's path component is tried as a local file. URIs whose path is not a real
		// file are ignored, so the previous PATH is kept.
		if (uri != null) {
			try {
				File f= new File(uri.getPath());
				if(f.exists()){
					Utils.setStringPreferences(getApplicationContext(), "PATH",f.getPath());
				}
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(Utils.getStringPreferences(getApplicationContext(),"PATH").equals("")){
			try {
				Utils.setStringPreferences(getApplicationContext(), "PATH",
						Environment.getExternalStorageDirectory().getAbsolutePath() + "/SingKaraoke/recorded.wav");

			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mFileName =  Utils.getStringPreferences(getApplicationContext(),"PATH");

		tvPath.setOnClickListener(this);
		TouchEffectUtils.attach(tvPath);
		tvPath.setPaintFlags(tvPath.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		showWFMain();
	}

	/**
	 * Switches to a newly chosen file from scratch. The native player is released so that
	 * playMedia builds a new one for the new path instead of only changing effects.
	 */
	private void refreshSong() {
		tvPath.setText(mFileName);
		int duration = Utils.getMusicDuration(getApplicationContext(), mFileName);
		updateTime(duration);
		releaseMusic();
		playMedia();
	}

	/**
	 * Persists mFileName as PATH so it becomes the starting file next launch, then refreshes the
	 * label and duration text.
	 */
	private void UpdateSong() {
		Utils.setStringPreferences(getApplicationContext(), "PATH", mFileName);
		tvPath.setText(mFileName);
		int duration = Utils.getMusicDuration(getApplicationContext(),mFileName);
		updateTime(duration);
	}

	/**
	 * The first call after a release creates the native player with the current file and the seven
	 * effect parameters. Later calls reuse that player and only change its effect through
	 * ChangeState.
	 */
	void initMediaPlayer() {
		float[] param = getEffect(mState);
		// If creating the player throws, isRelease stays true and control falls through to
		// ChangeState. The next call then tries to create the player again.
		if (isRelease) {
			try {
				SuperpoweredExample(Utils.getSamplerate(getApplicationContext()), Utils.getBufferSize(),
					mFileName, param[0], param[1], param[2], param[3], param[4], param[5], param[6],mState);
				isRelease = false;
				return;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		ChangeState(param[0], param[1], param[2], param[3], param[4], param[5], param[6],mState);

	}

	/**
	 * Formats a millisecond duration as zero-padded mm:ss. For example, 125400 ms gives 125 s,
	 * which is 2 min 5 s and shows as "02:05". Minutes of 100 or more are shown with all their
	 * digits.
	 */
	@SuppressLint("SetTextI18n")
	private void updateTime(int milliseconds) {

		// Convert total duration into time
		int duration = milliseconds /1000;
		int minutes = (duration / 60);
		int seconds = (duration % 60);

		String minute = String.valueOf(minutes);
		String second = String.valueOf(seconds);
		if (minute.length() == 1) {
			try {
				minute = "0" + minute;
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (second.length() == 1) {
			try {
				second = "0" + second;
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Displaying timer in TextView
		tvTime.setText(minute + ":" + second);

	}

	/**
	 * On the effect page, first marks the chosen effect in the grid. It then creates or updates
	 * the native player and switches the icon and native state to playing. Any exception is
	 * printed and swallowed, so a failed start leaves the UI unchanged.
	 */
	private void playMedia() {
		try {
			if(!misRecordPage){
				try {
					adapter.swapData(mdata,mState);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			initMediaPlayer();
			// changing button image to pause button
			imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
			isPlaying=true;
			onPlayPause(isPlaying);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The pause icon and flag are always updated. The native pause is sent only when a player
	 * exists, since onPlayPause before player creation would have nothing to act on.
	 */
	private void pauseMedia() {
		imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
		isPlaying = false;
		if(!isRelease) onPlayPause(isPlaying);
	}

	/**
	 * Tears down in this order: the native player first, then the call listener, the waveform
	 * fragment and the progress thread.
	 */
	@Override
	protected void onDestroy() {
		releaseMusic();

		if (mTelephonyMgr != null) {
			try {
				mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cWfm != null) {
			try {
				cWfm.onDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		updateThread.interrupt();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Registers the saved file in MediaStore and makes it a system default sound. Any earlier row
	 * with the same DATA path is deleted first, so repeated saves to one name do not leave
	 * duplicate entries.
	 */
	private void setSound(String pathSave,int i) {

					// it will help us to refresh the device's media database,
					// such that our application audio file will appear in the
					// Settings->sound-> Phone ringtone List.
					Uri k = MediaStore.Audio.Media.getContentUriForPath(pathSave);
					// delete previous oldest
					getContentResolver().delete(k, MediaStore.MediaColumns.DATA + "=?", new String[]{pathSave});
					// adding our new media file
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, pathSave);
					values.put(MediaStore.MediaColumns.TITLE, new File(pathSave).getName());
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
					values.put(MediaStore.Audio.Media.ARTIST, "456 ");
					values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);
					// The kind codes match saveFile: 3 is ringtone, 4 is notification and 5 is
					// alarm. For 5 the alarm flag is set and val keeps its TYPE_ALARM start value;
					// any other code falls back to ringtone.
					int val=RingtoneManager.TYPE_ALARM;
					if(i==3){
						values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
						val=RingtoneManager.TYPE_RINGTONE;

					}else if(i==4){
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
						val=RingtoneManager.TYPE_NOTIFICATION;
					}else if(i==5){
						values.put(MediaStore.Audio.Media.IS_ALARM, true);
					}else {
						val=RingtoneManager.TYPE_RINGTONE;
					}
					// The URI returned by insert becomes the default for the chosen sound type.
					Uri uri = getContentResolver().insert(k, values);
					RingtoneManager.setActualDefaultRingtoneUri(this, val, uri);
	}

	/**
	 * Builds the tool popup. Its action ids 1 to 6 map onto saveFile kinds 1 to 5, except id 2,
	 * which opens the album through the interstitial.
	 */
	private void actionTool() {
		quickTool = new QuickAction(this, 1);
		//add action items into QuickAction
		quickTool.addActionItem(new ActionItem(1, "Save Record", getResources().getDrawable(R.drawable.ic_save)));
		quickTool.addActionItem(new ActionItem(2, "My Album", getResources().getDrawable(R.drawable.ic_record_list)));
		quickTool.addActionItem(new ActionItem(3, "Share", getResources().getDrawable(R.drawable.ic_share_2)));
		quickTool.addActionItem(new ActionItem(4, "Set as phone ringtone", getResources().getDrawable(R.drawable.ic_phone_ring)));
		quickTool.addActionItem(new ActionItem(5, "Set as notification ringtone", getResources().getDrawable(R.drawable.icon_bell_ring)));
		quickTool.addActionItem(new ActionItem(6, "Set as alarm ringtone", getResources().getDrawable(R.drawable.ic_phone_alarm)));

		quickTool.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@SuppressLint("WrongConstant")
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 1:
					try {
						saveFile(1,"");

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						showInterstitial();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						saveFile(2,"");
						// This toast appears as soon as the name dialog opens. The actual save and
						// the share or ringtone step happen later in SaveFileTask, once the dialog
						// result returns through eventCompleted.
						Toast.makeText(getApplicationContext(), "Save file before acting!", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						saveFile(3,"");
						Toast.makeText(getApplicationContext(), "Save file before acting!", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 5:
					try {
						saveFile(4,"");
						Toast.makeText(getApplicationContext(), "Save file before acting!", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 6:
					try {
						saveFile(5,"");
						Toast.makeText(getApplicationContext(), "Save file before acting!", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});
	}

	/**
	 * Opens a name dialog whose tag encodes what happens after saving. RENAME to RENAME5 come back
	 * to eventCompleted and start SaveFileTask with kinds 1 to 5. Kind 100 renames an existing
	 * file through URLCommand.RENAME2. Kind 1 suggests a name built from the current file and
	 * effect; the other kinds suggest fixed names.
	 */
	private void saveFile(final int i,String name) {

		File file = new File(mFileName);
		String tempFileName = file.getName();
		// The extension is dropped and an underscore added, so "recorded.wav" becomes "recorded_".
		// A name without a dot gets no underscore, and the effect name is then joined directly to
		// it.
		if (tempFileName.contains(".")) {
			tempFileName = tempFileName.substring(0, file.getName().lastIndexOf('.'));
			tempFileName = tempFileName + "_";

		}
		if(mState>=0)tempFileName = tempFileName + URLCommand.VOICE_NAME[mState];
		// Appends the current time in the pattern MM-dd_HH-mm, so saves made in different minutes
		// get different suggested names.
		tempFileName = tempFileName + "_" + new SimpleDateFormat("MM-dd_HH-mm").format(new Date());
		final CustomDialog cd = new CustomDialog();
		cd.setListener(this);
		if(i==1){
			cd.showEditTextDialog(this, "RENAME", "FILE NAME", "", tempFileName);
		}else if(i==2){
			cd.showEditTextDialog(this, "RENAME2", "FILE NAME", "", "share_sound");
		}else if(i==3){
			cd.showEditTextDialog(this, "RENAME3", "FILE NAME", "", "phone_sound");
		}else if(i==4){
			cd.showEditTextDialog(this, "RENAME4", "FILE NAME", "", "noti_sound");
		}else if(i==5){
			cd.showEditTextDialog(this, "RENAME5", "FILE NAME", "", "alarm_sound");
		}else if(i==100){
			cd.showEditTextDialog(this, URLCommand.RENAME2, "FILE NAME", "", name);
		}
	}

	/**
	 * Builds the app-level popup for sharing the store link, opening the store page and opening
	 * the developer's app list.
	 */
	private void actionOption() {
		quick = new QuickAction(this, 1);
		//add action items into QuickAction
		quick.addActionItem(new ActionItem(1, "Share App", getResources().getDrawable(R.drawable.ic_shareapp)));
		quick.addActionItem(new ActionItem(2, "Rating 5*", getResources().getDrawable(R.drawable.icon_star_select)));
		quick.addActionItem(new ActionItem(3, "More Apps", getResources().getDrawable(R.drawable.ic_moreapp)));

		quick.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The store and developer links are opened with ACTION_VIEW. A missing handler is
				// caught and shown as a toast, while sharing relies on a text/plain handler being
				// present.
				switch (actionId) {
				case 1:
					String share = Helper.share_string + Helper.store_link;
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, share);
					startActivity(sendIntent);
					break;
				case 2:
					Uri uri = Uri.parse(Helper.store_link);
					Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(gotoMarket);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), " unable to find market app",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 3:
					Uri uri1 = Uri.parse(Helper.developer_link);
					Intent gotoMoreapp = new Intent(Intent.ACTION_VIEW, uri1);
					try {
						startActivity(gotoMoreapp);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), " unable to find market app",
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		});
	}

	/**
	 * Does nothing when no native player exists. pauseMedia runs while isRelease is still false,
	 * so the native pause happens before release frees the player. mState resets to 0, so the next
	 * playback starts with the first effect.
	 */
	private void releaseMusic() {
		if (!isRelease) {
			mState=0;
			pauseMedia();
			release();
			sbMain.setProgress(0);
			isRelease = true;
		}
	}


	/**
	 * Routes every button on the screen. The MIC and RECORD buttons stop a running mic session
	 * when one is active and otherwise open an option dialog, whose choice returns as a "MIC"
	 * event.
	 */
	@Override
	public void onClick(View v) {
		if (rlMic == v) {
			try{
				// Stopping with state 1 skips reloading the waveform. The RECORD button below
				// stops with state 2, which reloads it to show the new recording.
				if (isMic){
					try {
						stopRecordAndPlay(1);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final CustomDialog cd = new CustomDialog();
				cd.setListener(this);
				cd.alertKaraokeOption(this, "MIC");
			}catch (Exception e) {
				e.printStackTrace();
			}


		} else if (rlRecord == v) {
			try {
				if(isMic){
					try {
						stopRecordAndPlay(2);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final CustomDialog cd = new CustomDialog();
				cd.setListener(this);
				cd.alertKaraokeOption(this, "RECORD");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (rlFile == v) {
			try {
				// Playback is released before the audio picker opens. The pick result in
				// onActivityResult then starts a new native player for the chosen file.
				if(!isRelease){
					try {
						releaseMusic();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(Intent.createChooser(intent, "Gallery"), 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (imgMenu == v) {
			try {
				quick.show(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (imgOption == v) {
			try {
				// The tool menu only opens while a native player exists, so save and share always
				// have a loaded file with an effect to render.
				if(!isRelease){
					try {
						quickTool.show(v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (imgPlayPause == v) {
			try {
				if (isPlaying) {
					try {
						pauseMedia();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						playMedia();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (imgHome == v) {
			try {
				Intent intent = new Intent(getApplicationContext(), StartActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (tvPath == v) {
			try {
				if(!isRelease){
					try {
						releaseMusic();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(Intent.createChooser(intent, "Gallery"), 1000);
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Releases any playing sound before handing off to ReplaceTo.MainPage with true.
	 */
	private void openPath() {
		if(!isRelease){
			try {
				releaseMusic();
			}catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		ReplaceTo.MainPage(this,true);
	}
	/**
	 * Request code 1000 is the audio picker started from onClick, and 1001 carries purchase data
	 * as JSON.
	 */
	@SuppressLint("WrongConstant")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				try {
					try {
						Uri selectedAudio = intent.getData();
						mFileName = Utils.getRealPathFromURI(this, selectedAudio);
						// When the content URI cannot be resolved to a file path, the raw URI path
						// is used instead.
						if (mFileName.equals("")) {
							try {
								mFileName = selectedAudio.getPath();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// A new file always starts with effect 0. playMedia runs at once, while
						// the waveform and stored PATH update after showWFMain's 500 ms delay.
						mState = 0;
						showWFMain();
						playMedia();
					} catch (AssertionError e) {
						e.printStackTrace();
					}
				} catch(NoSuchMethodError e){
					e.printStackTrace();
				} catch(NullPointerException e){
					e.printStackTrace();
				} catch(IllegalStateException e){
					e.printStackTrace();
				} catch(NumberFormatException e){
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 1001) {
			try {
				if (resultCode == RESULT_OK) {
					try {
						// A missing or malformed INAPP_PURCHASE_DATA string raises JSONException
						// and shows the failure toast. A valid object with productId shows "done!"
						// and replaces this page.
						JSONObject obj = new JSONObject(
								intent.getStringExtra("INAPP_PURCHASE_DATA"));
						obj.getString("productId");
						Toast.makeText(getApplicationContext(), "done!",
								Toast.LENGTH_LONG).show();
						ReplaceTo.MainPage(this,false);
						finish();

					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(),
								"Failed purchase!", Toast.LENGTH_LONG).show();
						e.printStackTrace();

					}
				} else {
					Toast.makeText(getApplicationContext(), "Failed!",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * On the recordings page, back releases the player and leaves the activity. On the effect
	 * page, back first stops playback, then on a later press stops an active mic session, and only
	 * then hands off to Utils.doubleBack.
	 */
	@Override
	public void onBackPressed() {
		if (misRecordPage) {
			releaseMusic();
			super.onBackPressed();
		} else {
			if (!isRelease) {
				releaseMusic();
			} else {
				if(isMic){
					stopRecordAndPlay(2);
				}
				else Utils.doubleBack(this);
			}
		}
	}

	private void clickRemoveAds(boolean value) {
	}

	/**
	 * Receives dialog and adapter results as a String array. event[0] is the tag and event[1] the
	 * payload, which may be a mode, a file name, an index or a path. Tags not matched here go to
	 * onFileOption.
	 */
	@Override
	@SuppressLint("WrongConstant")
	public void eventCompleted(Object object) {
		final String[] event = (String[]) object;
		// For the MIC option, live monitoring starts only with headphones plugged in. For RECORD,
		// recording starts as kind 2 with headphones or kind 4 without them, and the 30-minute
		// timer starts in both cases.
		if (event[0].equals("MIC")) {
			try {
				if (event[1].equals("MIC")) {
					if (Utils.isHeadPhone(getApplicationContext())) {
						try {
							clickMIC(1,mFileName);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Toast.makeText(getBaseContext(),
										"Please, plug the headphones!",
										Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else if (event[1].equals("RECORD")) {
					// The timer starts before the headphone check, so the elapsed-time display
					// runs for both recording kinds.
					countDownTimer.start();
					if (Utils.isHeadPhone(getApplicationContext())) {
						try {
							clickMIC(2,mFileName);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							clickMIC(4,mFileName);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (event[0].equals("RENAME")) {

			// The chosen name gets ".wav" appended, so "my_voice" is saved as
			// SingKaraoke/my_voice.wav. The second argument tells SaveFileTask what to do after
			// saving, matching the dialog tag: 1 plain save, 2 share, 3 ringtone, 4 notification,
			// 5 alarm.
			try {
				event[1] = event[1] + ".wav";
				new SaveFileTask(event[1],1).execute();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (event[0].equals("RENAME2")) {

			try {
				event[1] = event[1] + ".wav";
				new SaveFileTask(event[1],2).execute();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (event[0].equals("RENAME3")) {

			try {
				event[1] = event[1] + ".wav";
				new SaveFileTask(event[1],3).execute();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (event[0].equals("RENAME4")) {

			try {
				event[1] = event[1] + ".wav";
				new SaveFileTask(event[1],4).execute();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (event[0].equals("RENAME5")) {

			try {
				event[1] = event[1] + ".wav";
				new SaveFileTask(event[1],5).execute();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (event[0].equals("VoiceChanger")) {
			// Result of the custom effect dialog. Replaying applies the settings just chosen,
			// because getEffect reads them fresh for the last index.
			try {
				playMedia();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (event[0].equals("ClickItem")) {
			try {
				// event[1] is the tapped grid index, which becomes the effect index. The last
				// index also opens the custom settings dialog, and playback starts right away with
				// the settings stored so far.
				mState = Integer.parseInt(event[1]);
				if(mState==URLCommand.VOICE_NAME.length-1){
					final CustomDialog cd = new CustomDialog();
					cd.setListener(this);
					cd.alertVoiceChangerOption(this);
				}
				playMedia();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (event[0].equals("ClickRecord")) {
			try {
				// A tapped recording becomes the current file and is restarted from a fresh native
				// player.
				mFileName = event[1];
				refreshSong();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				onFileOption(event);
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles file actions from the recordings list, where event[1] is the file path. Delete and
	 * rename refresh the list afterwards so it matches the folder.
	 */
	private void onFileOption(String[] event) {
		if (event[0].equals(URLCommand.DELETE)) {

			try {
				FileUtils.deleteFiles(new File(event[1]));
				new ShowListTask().execute();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (event[0].equals(URLCommand.OPEN_WITH)) {
			try {
				OpenFileUtils.openWith(this, event[1]);
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (event[0].equals(URLCommand.PROPERTIES)) {
			try {
				ViewDialog.showPropertiesDialog(this, MainUtils.getMusicItem(new File(event[1])));
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (event[0].equals(URLCommand.SHARE)) {

			try {
				Uri uri = FileProvider.getUriForFile(this, Helper.file_provider, new File(event[1]));
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("audio/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (event[0].equals(URLCommand.RENAME)) {
			try {
				// Remembers the full path being renamed. The new name comes back later through the
				// URLCommand.RENAME2 branch, which needs this path.
				mName = event[1];
				saveFile(100,new File(event[1]).getName());
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (event[0].equals(URLCommand.RENAME2)) {
			try {
				// Keeps the original folder and swaps in the typed name, adding ".wav" if absent.
				// For example, mName "/x/SingKaraoke/a.wav" with input "b" becomes
				// "/x/SingKaraoke/b.wav".
				String link = mName.substring(0, mName.lastIndexOf("/")) + "/" + event[1];

				if (!link.toLowerCase().endsWith(".wav")) {
					link = link + ".wav";
				}
				File file1 = new File(mName), file2 = new File(link);
				FileUtils.renameFile(file1, file2);
				new ShowListTask().execute();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}



	/**
	 * Mode codes: 1 is live mic monitoring over the current file, 2 is recording with headphones,
	 * and 4 is recording without them. Recording modes first point mFileName back at recorded.wav
	 * and persist it, so the finished take becomes the current file. An active session is stopped
	 * instead of starting another.
	 */
	@SuppressLint("InlinedApi")
	private void clickMIC(int state,String path) {
		if (state == 2||state==4) {
			try {
				mFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SingKaraoke/recorded.wav";
				UpdateSong();
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (isMic) {
			try {
				stopRecordAndPlay(state);
			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				startRecordAndPlay(state,path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts a native mic session. Modes 1 and 2 mark the MIC button as active. Modes 2 and 4
	 * switch to the recording layout and record to SingKaraoke/recorded without an extension. The
	 * mixer settings are read from preferences and rescaled before the call.
	 */
	@SuppressLint("WrongConstant")
	private void startRecordAndPlay(int state,String path) {
		if (state == 2|| state==1) {
			try {
				tvMic.setText("OFF MIC");
				tvMic.setTextColor(Color.RED);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// For recording modes the incoming path is replaced, so the passed mFileName is used only
		// for mode 1.
		if (state == 2||state==4) {
			try {
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SingKaraoke/recorded";
				imgOption.setVisibility(View.INVISIBLE);
				gvItems.setVisibility(View.GONE);
				tvRecord.setText("OFF REC.");
				tvRecord.setTextColor(Color.RED);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		isMic = true;
		// enable micro
		float reverb = Utils.getIntPreferences(getApplicationContext(), "Reverb") / 100.0f;
		// Reverb and echo preferences are divided by 100, so 30 gives 0.3. The EQ bands are
		// divided by 10 before the mapping below.
		float echo = Utils.getIntPreferences(getApplicationContext(), "Echo") / 100.0f;
		float volume = Utils.getIntPreferences(getApplicationContext(), "Volume");
		float low = Utils.getIntPreferences(getApplicationContext(), "low")/10.0f;
		float mid = Utils.getIntPreferences(getApplicationContext(), "mid")/10.0f;
		float high = Utils.getIntPreferences(getApplicationContext(), "high")/10.0f;
		// Maps the volume preference around a midpoint of 50. A value of 50 gives 0, 100 gives 10,
		// 0 gives -10, and 75 gives 5.
		if (volume > 50) volume = (volume - 50) / 5.0f;
		else volume = volume / 5.0f - 10;

		// Each band maps to 0 through 1 below 5 and grows linearly above it, and both branches
		// meet at 1 when the value is 5. For example, a stored 30 gives 3, which maps to 0.6,
		// while a stored 80 gives 8, which maps to 4.
		if (low < 5) low = low / 5.0f;
		else low = low - 4;
		if (mid < 5) mid = mid / 5.0f;
		else mid = mid - 4;
		if (high < 5) high = high / 5.0f;
		else high = high - 4;

		// The path has any ".wav" removed, so mode 1 with ".../song.wav" passes ".../song". A temp
		// path in the same folder is supplied as well.
		FrequencyDomain(Utils.getSamplerate(getApplicationContext()),
				Utils.getBufferSize(), state,
				reverb, echo, volume, low, mid, high, path.replace(".wav", ""),
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/SingKaraoke/tempassa");

	}

	/**
	 * Ends a mic or record session and restores the normal layout and labels. Only state 2 reloads
	 * the waveform for the new recording. The timer's own finish passes 0, and the MIC button
	 * passes 1, so neither reloads it.
	 */
	@SuppressLint("WrongConstant")
	private void stopRecordAndPlay(int state) {
		if (isMic) {
			try {
				// Any playback is released before the native session stops, and the seek bar
				// returns to 0.
				releaseMusic();
				sbMain.setProgress(0);

				gvItems.setVisibility(View.VISIBLE);
				imgThump.setVisibility(View.VISIBLE);
				sbMain.setVisibility(View.VISIBLE);
				imgOption.setVisibility(View.VISIBLE);
				countDownTimer.cancel();
				Toast.makeText(getBaseContext(), "TURN OFF", Toast.LENGTH_LONG)
						.show();

				tvMic.setText("MIC");
				tvMic.setTextColor(Color.WHITE);
				tvRecord.setText("RECORD");
				tvRecord.setTextColor(Color.WHITE);
				isMic = false;
				tvTime.setText("00:00");
				StopDomain();
				if (state == 2) showWFMain();


			} catch(NoSuchMethodError e){
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch(IllegalStateException e){
				e.printStackTrace();
			} catch(NumberFormatException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 * Pushes the seek bar's current progress to the native player on each touch, but only while a
	 * player exists. Returning false lets the SeekBar still handle the touch and move its thumb.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (view == sbMain) {
			if (!isRelease) {
				try {
					isOnSeek = true;
					mDuration = sbMain.getProgress();
					onSeed(sbMain.getProgress());
					isOnSeek = false;
				} catch(NoSuchMethodError e){
					e.printStackTrace();
				} catch(NullPointerException e){
					e.printStackTrace();
				} catch(IllegalStateException e){
					e.printStackTrace();
				} catch(NumberFormatException e){
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Returns the seven native effect values in the order of SuperpoweredExample and ChangeState:
	 * factor, pitch, echo, reverb, flanger, gate and volume. The last index returns the user's
	 * custom settings instead.
	 */
	float[] getEffect(int position) {
		float[] b = new float[7];
		// Defaults give normal speed, no pitch shift, no reverb and unity echo, flanger, gate and
		// volume. Each case overrides only what it changes, and any position without a case keeps
		// these defaults.
		if(position==URLCommand.VOICE_NAME.length-1) return getCustomEffect();
		b[6] = 1f;//volume
		b[5] = 1;//gate
		b[4] = 1;//flanger
		b[2] = 1;//echomix
		b[0] = 1f;
		b[3] = 0;
		b[1] = 0;

		// For example, position 6 sets pitch to 12 and factor to 1.5, leaving the other five
		// defaults unchanged.
		switch (position) {
		case 0:
			break;
		case 1:
			b[1] = 10;
			break;
		case 2:
			b[1] = -8;
			break;
		case 3:
			b[0] = 1.5f;
			break;
		case 4:
			b[0] = 0.5f;
			break;
		case 5:
			b[0] = 1.01f;
			b[1] = 0.01f;
			b[3] = 0.85f;
			break;
		case 6:
			b[1] = 12f;
			b[0] = 1.5f;
			break;
		case 7:
			b[1] = -10;
			b[0] = 0.5f;
			break;
		case 8:
			b[0] = 0.75f;
			b[1] = 6f;
			b[3] = 0.75f;
			break;
		case 9:
			b[1] = 7f;
			break;
		case 10:
			b[6] = 2f;
			break;
		case 11:
			b[6] = 0.3f;
			break;
		case 12:
			b[0] = 2.5f;
			b[1] = 10;
			break;
		case 13:
			b[0] = 0.7f;
			b[1] = -12;
			b[3] = 0.75f;
			b[6] = 1.3f;
			break;
		case 14:

			b[6] = 1.3f;
			break;
		case 16:
			b[2] = 1.3f;
			b[4] = 0;
			b[5] = 0;
			break;
		case 17:
			b[2] = 0;
			b[4] = 1;
			b[5] = 0;
			break;
		case 18:
			b[2] = 0;
			b[4] = 0;
			b[5] = 1.3f;
			break;
		}

		return b;
	}

	/**
	 * Turns the custom-dialog preferences into the same seven-value order as getEffect. Each
	 * stored value is scaled first and then mapped so that small settings shrink toward 0 while
	 * large ones grow linearly.
	 */
	float []getCustomEffect(){
		float []a=new float[]{Utils.getIntPreferences(getApplicationContext(),"sbTempo")/5,
				Utils.getIntPreferences(getApplicationContext(),"sbPitch")/4-2.5f*5,
				Utils.getIntPreferences(getApplicationContext(),"sbEcho")/10.0f,
				Utils.getIntPreferences(getApplicationContext(),"sbReverb")/100.0f,
				Utils.getIntPreferences(getApplicationContext(),"sbFlanger")/10.0f,
				Utils.getIntPreferences(getApplicationContext(),"sbGate")/10.0f,
				Utils.getIntPreferences(getApplicationContext(),"sbVolume")/10.0f
		};
		// Volume: a stored 60 gives 6, which is above 5 and becomes 1, while a stored 30 gives 3,
		// which becomes 0.6. Tempo follows the same pattern at 10, so 60 gives 12, which becomes
		// 2.
		if(a[6]>5)a[6]-=5;
		else a[6]/=5;
		if(a[0]>10)a[0]-=10;
		else a[0]/=10;
		// Echo, flanger and gate split at 5. A stored 30 gives 3, which becomes 0.6, while 80
		// gives 8, which becomes 4. Pitch is offset by 12.5, so a stored 60 gives 15 minus 12.5,
		// which is 2.5.
		if(a[2]<5)a[2]/=5;
		else a[2]-=4;
		if(a[4]<5)a[4]/=5;
		else a[4]-=4;
		if(a[5]<5)a[5]/=5;
		else a[5]-=4;
		return a;
	}
	/**
	 * After 500 ms, a new waveform fragment for the current mFileName replaces the one in wfMain.
	 * commitAllowingStateLoss lets this run even if state was already saved. If the fragment step
	 * throws, the seek bar is shrunk to a tiny range, and the file is persisted and labelled in
	 * either case.
	 */
	private void showWFMain() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					cWfm = new CustomWaveformFragment();
					cWfm.name = mFileName;
					transaction.replace(R.id.wfMain, cWfm );
					// Each reload adds a back-stack entry, and onBackPressed is overridden, so
					// back does not pop these entries.
					transaction.addToBackStack(null);
					transaction.commitAllowingStateLoss();
				}catch (Exception e){
					sbMain.setMax(3);
					sbMain.setMinimumHeight(3);
				}
				UpdateSong();
			}
		},500);


	}
	/**
	 * Rebuilds the list in the background, animating the option icon and disabling it meanwhile.
	 * The recordings page scans SingKaraoke for audio files. The effect page makes one item per
	 * voice name, so VOICE_ICON must have at least as many entries as VOICE_NAME.
	 */
	private class ShowListTask extends AsyncTask<Void,Void,Void>{
		@Override
		protected void onPreExecute() {
			imgOption.setEnabled(false);
			imgOption.setBackgroundResource(R.drawable.progress_bg);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgOption.getBackground();
			frameAnimation.start();
			// mdata is replaced on the UI thread before doInBackground fills it, so the background
			// work never appends to the list an adapter is currently showing.
			mdata = new ArrayList<>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (misRecordPage) {
				mdata = MainUtils.getMusic(URLCommand.SDCARD_PATH + "/SingKaraoke/");
			} else {
				for (int i = 0; i < URLCommand.VOICE_NAME.length; i++) {
					ItemModel item = new ItemModel();
					item.mIsRecord = false;
					item.mDetail = "";
					item.mID = URLCommand.VOICE_ICON[i];
					item.mTitle = URLCommand.VOICE_NAME[i];
					mdata.add(item);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			imgOption.setEnabled(true);
			imgOption.setBackgroundResource(R.drawable.icon_option);
			// The effect page gets a new ItemAdapter on every run. The recordings page creates its
			// adapter once and later swaps the new list into it, which keeps the existing adapter
			// attached.
			if(!misRecordPage){
				adapter = new ItemAdapter(MainActivity.this, mdata);
				gvItems.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else {
				if(mRecordAdapter==null){
					mRecordAdapter = new RecordAdapter(MainActivity.this,mdata);
					gvItems.setAdapter(mRecordAdapter);
				}else {
					mRecordAdapter.swap(mdata);
				}

			}
		}
	}
	/**
	 * Waveform fragment that loads the file named in name. It defaults to "" until showWFMain sets
	 * the path, which must happen before the fragment is committed.
	 */
	public static class CustomWaveformFragment extends WaveformFragment {
		public String name="";
		@Override
		protected String getFileName() {
			return name;
		}
	}
	/**
	 * Renders the current file through the native effect chain into SingKaraoke/fileName off the
	 * UI thread, then runs the follow-up for its state on the UI thread. State 1 is a plain save,
	 * 2 shares, and 3 to 5 set the file as a system sound through setSound.
	 */
	private class SaveFileTask extends AsyncTask<Void,String,String>{
		String fileName="";
		int state=1;
		public SaveFileTask(String fileName, int state) {
			this.fileName = fileName;
			this.state = state;
		}

		@Override
		protected void onPreExecute() {
			imgOption.setEnabled(false);
			imgOption.setBackgroundResource(R.drawable.progress_bg);
			AnimationDrawable frameAnimation = (AnimationDrawable) imgOption.getBackground();
			frameAnimation.start();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The output always goes into the SingKaraoke folder, whatever folder mFileName is in.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SingKaraoke/" + fileName;
			SaveRecord(mFileName,path );
			return path;
		}

		@SuppressLint("WrongConstant")
		@Override
		protected void onPostExecute(String path) {
			// A media-scanner broadcast makes the new file visible to other apps before it is
			// shared or registered as a ringtone.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(path);
			intent.setData(Uri.fromFile(f));
			getApplication().sendBroadcast(intent);

			Toast.makeText(getApplication(), "Saved! File in: " + path,
							Toast.LENGTH_LONG).show();
			imgOption.setEnabled(true);
			imgOption.setBackgroundResource(R.drawable.icon_option);
			// A plain save refreshes the list only on the recordings page, since the effect page's
			// grid shows effects, not files.
			if(state==1){
				if (misRecordPage) {
					try {
						new ShowListTask().execute();
					} catch(Exception e){
						e.printStackTrace();
					}
				}

			}else if(state==2){
				// Shares through the app's FileProvider authority, so the receiving app gets a
				// content URI and not a raw file path.
				Uri uri = FileProvider.getUriForFile(MainActivity.this, Helper.file_provider, f);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("audio/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
			}else if(state==3){///phone
				setSound(path,state);

			}else if(state==4){///notification
				setSound(path,state);
			}else if(state==5){///alarm
				setSound(path,state);
			}
		}
	}

	/**
	 * Drives the record timer display and the time limit. onCreate builds it with 1800000 ms (30
	 * minutes) and a 1 ms tick, and onTick skips setText when the mm:ss text has not changed.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			// Passing 0 stops the session without reloading the waveform.
			stopRecordAndPlay(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Convert elapsed time into minutes and seconds
			int duration = (int) ((1800000 - millisUntilFinished)/1000);
			// Elapsed time counts up from the timer's start. For example, 1725000 ms remaining
			// means 75000 ms elapsed, which is 75 s and shows as "01:15".
			int minutes = (duration / 60);
			int seconds = (duration % 60);

			String minute = String.valueOf(minutes);
			String second = String.valueOf(seconds);
			if (minute.length() == 1) {
				try {
					minute = "0" + minute;
				} catch(NoSuchMethodError e){
					e.printStackTrace();
				} catch(NullPointerException e){
					e.printStackTrace();
				} catch(IllegalStateException e){
					e.printStackTrace();
				} catch(NumberFormatException e){
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (second.length() == 1) {
				try {
					second = "0" + second;
				} catch(NoSuchMethodError e){
					e.printStackTrace();
				} catch(NullPointerException e){
					e.printStackTrace();
				} catch(IllegalStateException e){
					e.printStackTrace();
				} catch(NumberFormatException e){
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String strTimer = minute + ":" + second;
			if(!strTimer.equals(tvTime.getText().toString())){
				try {
					tvTime.setText(strTimer);
				} catch(NoSuchMethodError e){
					e.printStackTrace();
				} catch(NullPointerException e){
					e.printStackTrace();
				} catch(IllegalStateException e){
					e.printStackTrace();
				} catch(NumberFormatException e){
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Native player controls backed by the library loaded below. onPlayPause, onSeed, updateSeed,
	 * GetBuffer and release act on the player created by SuperpoweredExample.
	 */
	private native void onPlayPause(boolean value);

	private native void onSeed(int progress);

	private native short[] GetBuffer();

	private native void release();

	private native void updateSeed();

	/**
	 * Creates the native player for the given file, using the sample rate, buffer size and the
	 * seven getEffect values plus the effect index.
	 */
	private native void SuperpoweredExample(int samplerate, int buffersize,
			String apkPath, float factor, float pitch, float echo,
			float reverb, float flanger, float gate, float volume,float state);

	/**
	 * Starts a mic session in the given mode with the mixer and EQ values from startRecordAndPlay,
	 * writing to the given path and temp path. StopDomain ends it.
	 */
	private native void FrequencyDomain(int samplerate, int buffersize, int state,
			float reverb, float echo, float volume, float low, float mid, float high, String path,
			String tempPath);

	private native void StopDomain();
	private native void SaveRecord(String path,String output);
	private native void ChangeState(float factor, float pitch, float echo,
			float reverb, float flanger, float gate, float volume, float state);

	static {
		// Loads the native library when the class initialises, so it is in place before any native
		// method above is called.
		System.loadLibrary("SuperpoweredExample");
	}
}
