/*
 * Start screen that shows ads, links to store pages and opens MainActivity. onCreate sets up the
 * ad SDKs and buttons, then adds up to four icons for listed apps that are not installed. A
 * background thread wakes every five seconds and posts a bounce of a random icon to the UI thread
 * through mHandler. onPause clears shakingIcons so that loop ends, and onResume starts a new
 * thread, and ads() is the shared fallback when a store or share intent fails.
 */
package us.zenvevel.change.voice.changer.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.util.Random;

public class Start extends Activity {
	/**
	 * Fetched in onCreate but not read anywhere in this class.
	 */
	SharedPreferences prefs;
	Context c = this;
	ImageView start, info, send;
	Interstitial interstitial_Ad;
	public static String appnext = "YOUR_APPNEXT_PLACEMENT_ID";
	public static final String publisherName = "ExamplePublisher";
	static final boolean showNewApps = true;

	LinearLayout ads;
	/**
	 * Caps how many promoted icons are added and sizes imageAds, so only slots below currentAdded
	 * are ever filled.
	 */
	int numberOfAdsMax = 4;
	int currentAdded = 0;
	ImageView[] imageAds = new ImageView[numberOfAdsMax];
	private Animation bounce, bounce2;
	/**
	 * Static, so it is shared by every instance; each loop keeps running only while it is the
	 * thread stored here, which lets a newer thread retire an older one.
	 */
	private static Thread shakeThread;
	private Handler mHandler = new Handler();
	/**
	 * Five seconds, in milliseconds, slept before each shake.
	 */
	private int timeBetweenShakes = 5 * 1000;
	/**
	 * Starts true, so the first onResume after onCreate does not start a second thread; onPause
	 * clears it.
	 */
	private boolean shakingIcons = true;
	private boolean animationType = true; // true = bounce, false = bounce2 
	
	@Override
	protected void onPause() {
			// The loop only checks this flag after its sleep and post, so one more shake may run
			// after the pause.
			shakingIcons = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (!shakingIcons) {
			shakingIcons = true;
			// Clearing the shared reference stops any old loop at its next check, even if it was
			// still sleeping.
			shakeThread = null;
			
			// bounce is loaded in onCreate, so a thread is only restarted after onCreate has run.
			if(bounce != null && imageAds != null){
			shakeThread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (shakingIcons && shakeThread == Thread.currentThread()) {
						try {
							Thread.sleep(timeBetweenShakes);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// nothing to animate when every promoted app is installed
									if (currentAdded == 0) {
										return;
									}
									// nextInt's bound is exclusive, so with three icons added the
									// index is 0, 1 or 2, always a filled slot.
									int iconIndex = new Random().nextInt(currentAdded);
									if(animationType){
										imageAds[iconIndex].startAnimation(bounce);
									}else{
										imageAds[iconIndex].startAnimation(bounce2);
									}
									
									// Flipping after each shake alternates the two animations:
									// bounce, then bounce2, then bounce again.
									animationType=!animationType;
									
								}
							});
						} catch (Exception e) {

						}
					}

				}
			});
			shakeThread.start();
			}
		}
		
		super.onResume();
	}
	
	/**
	 * Shows an ad and queues the next one. On ICS and later a coin flip picks between the
	 * interstitial, if it has loaded, and the StartApp ad. Earlier versions always use StartApp
	 * because interstitial_Ad is only created on ICS and later.
	 */
	private void ads() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (new Random().nextBoolean()) {
				if (interstitial_Ad.isAdLoaded()) {
					interstitial_Ad.showAd();
					interstitial_Ad.loadAd();
				} else {
					// If the interstitial has not loaded, the StartApp ad is shown instead, and
					// both are reloaded for the next call.
					startAppAd.showAd();
					startAppAd.loadAd();
					interstitial_Ad.loadAd();
				}
			} else {
				startAppAd.showAd();
				startAppAd.loadAd();
			}
		} else {
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}

	/**
	 * Built in a field initializer, before onCreate runs, so every handler in this class can use
	 * it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	public void onBackPressed() {
		// The ad SDK gets the back press before the activity handles it.
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The SDK is initialised before the splash is requested, and both happen before the layout
		// is set.
		StartAppSDK.init(Start.this, "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState,
				new SplashConfig()
						.setTheme(SplashConfig.Theme.ASHEN_SKY));

		setContentView(R.layout.activity_start);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interstitial_Ad = new Interstitial(this, appnext);
			interstitial_Ad.loadAd();
			// A failed interstitial falls back to the StartApp ad.
			interstitial_Ad.setOnAdErrorCallback(new OnAdError() {

				@Override
				public void adError(String error) {
					startAppAd.showAd();
					startAppAd.loadAd();
				}
			});
		}

		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		start = (ImageView) findViewById(R.id.imageView1);

		info = (ImageView) findViewById(R.id.imageView2);

		send = (ImageView) findViewById(R.id.imageView3);

		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						MainActivity.class));
			}
		});

		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri
							.parse("market://details?id=us.zenvevel.change.voice.changer.noads"));
					startActivity(i);
				} catch (Exception e) {
					ads();
				}
			}
		});

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// Shares a store link to this app, built from its own package name.
					String shareBody = "https://play.google.com/store/apps/details?id="
							+ c.getPackageName();
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.app_name));
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent,
							"Share via"));
				} catch (Exception e) {
					ads();
				}
			}
		});

		ads = (LinearLayout) findViewById(R.id.ads);
		
		bounce=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.house1);
		bounce2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.house2);
		
		// adDrawables and adPackages are parallel arrays; index i in one matches index i in the
		// other.
		for (int i = 0; i < adDrawables.length; i++) {
			// Only apps that are not installed get an icon. If the first two are installed,
			// entries 2 to 5 fill the four slots.
			if (!isPackageInstalled(adPackages[i], c)) {
				ImageView imageview = new ImageView(this);
				imageview.setImageResource(adDrawables[i]);

				// Zero width with weight 1 splits the row's width evenly among the added icons.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				// Margins given in raw pixels.
				p.setMargins(13, 13, 13, 13);
				imageview.setLayoutParams(p);
				// Copied into a final local so the click listener can capture it.
				final int index = i;
				imageview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse("market://details?id="
									+ adPackages[index]));
							startActivity(i);

						} catch (Exception e) {
							ads();
						}
					}
				});

				// Icons past the fourth are built but never added or stored.
				if(currentAdded < numberOfAdsMax){
					imageAds[currentAdded] = imageview;
					currentAdded++;
					ads.addView(imageview);
				}

			}
		}
		
		// Same loop as in onResume. It posts each shake to the UI thread because views may only be
		// animated there.
		shakeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (shakingIcons && shakeThread == Thread.currentThread()) {
					try {
						Thread.sleep(timeBetweenShakes);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// nothing to animate when every promoted app is installed
								if (currentAdded == 0) {
									return;
								}
								int iconIndex = new Random().nextInt(currentAdded);
								if(animationType){
									imageAds[iconIndex].startAnimation(bounce);
								}else{
									imageAds[iconIndex].startAnimation(bounce2);
								}
								
								animationType=!animationType;
							}
						});
					} catch (Exception e) {

					}
				}

			}
		});

		shakeThread.start();

	}

	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// Any lookup that succeeds means the package is installed; NameNotFoundException means
			// it is not.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {

			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Opens a store search for this publisher's apps.
				i.setData(Uri.parse("market://search?q=pub:" + publisherName));
				startActivity(i);
			} catch (Exception e) {
				ads();
			}

		} else if (id == R.id.action_settings2) {
			// The dialog cannot be dismissed by tapping outside it, so OK is the only way out, and
			// it shows an ad.
			new AlertDialog.Builder(c)
					.setTitle("Info")
					.setCancelable(false)
					.setMessage(
							"This is funny voice changer. To use it you must: \n1. Record your voice\n2. Select voice effect\n3. Play new voice, send it or save to memory")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ads();
						}
					}).show();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Icon for each promoted app, in the same order as adPackages.
	 */
	int[] adDrawables = { R.drawable.ghostdetector, R.drawable.xray,
			R.drawable.cola, R.drawable.spray, R.drawable.reversetalk,
			R.drawable.fakecall, R.drawable.taser, R.drawable.transparent,
			R.drawable.breakscreen, R.drawable.hidden, R.drawable.lightsaber,
			R.drawable.electric, R.drawable.firescreen, R.drawable.milk,
			R.drawable.dogtranslator, R.drawable.solar
	};

	String[] adPackages = { "us.zenvevel.camera.ghost.detector.free",
			"us.xray.rtg.scan.body.zenvevel.free",
			"us.zenvevel.free.virtual.coke.drink.cola",
			"us.free.graffiti.spray.can.zenvevel",
			"us.reverse.voice.backwards.zenvevel",
			"us.fake.call.incoming.phone.free.prank.zenvevel",
			"us.stungun.taser.free.zenvevel",
			"us.transparent.phone.screen.zenvevel",
			"us.breakscreen.free.prank.zenvevel",
			"us.spycamera.invisible.photos.zenvevel",
			"us.lightsaber.lasersword.zenvevel",
			"us.free.electric.screen.prank.zenvevel",
			"uk.fire.screen.finger.flames.burning.phone",
			"us.zenvevel.free.virtual.milk.drink.milky",
			"us.translate.dog.translator.animal.free.zenvevel",
			"us.free.solar.charger.sun.power",
	};

}
