/*
 * Main tabbed screen: each tab's root fragment is created lazily, wrapped in a ContainerFragment
 * and swapped into one content frame by onTabChanged, while other screens push or pop fragments
 * inside a tab through addFragment and popFragment. onStart starts and binds AlbumPlayerService;
 * once bound, the service gets stored volumes and, when the intent names an album and animation,
 * is set up with them. Only then is the current tab first shown, so listen fragments can reach the
 * service. A banner ad is added only when a banner code setting exists.
 */
package com.pelrovel.hypnosisapp;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelrovel.hypnosisapp.connect.ConnectListFragment;
import com.pelrovel.hypnosisapp.datasource.Constant;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceAlbum;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourcePlayerAnimation;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceSetting;
import com.pelrovel.hypnosisapp.listen.AlbumPlayerService;
import com.pelrovel.hypnosisapp.listen.ListenAlbumListFragment;
import com.pelrovel.hypnosisapp.model.Album;
import com.pelrovel.hypnosisapp.model.PlayerAnimation;
import com.pelrovel.hypnosisapp.model.Setting;
import com.pelrovel.hypnosisapp.settings.SettingsFragment;
import com.pelrovel.hypnosisapp.store.amazon.StoreAlbumListFragment;
import com.pelrovel.hypnosisapp.support.SupportListFragment;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.pelrovel.superselfesteemapp.R;

import java.util.HashMap;

/**
 * mLastTab is the tab whose container is attached, and mTabHashMap maps tab tags to their TabInfo;
 * both are read by back handling and the add/pop helpers.
 */
public class MainFragmentActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
	private TabHost mTabHost;
	private HashMap<String, TabInfo> mTabHashMap = new HashMap<String, TabInfo>();
	private TabInfo mLastTab = null;
	private AlbumPlayerService mAlbumPlayerService;
	private AdView mAdView;
	private Dialog mStartDialog = null;

	/**
	 * Reentrancy guard for onTabChanged: it is cleared while a switch runs, so any onTabChanged
	 * call arriving during that switch is ignored.
	 */
	public boolean isClickChangedTab = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {     
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.main);
	    
	    //Google Ads
		SQLDataSourceSetting dsSetting = new SQLDataSourceSetting();
		Setting setting = dsSetting.getSetting("android_banner_code");		
		// The ad view is built only for a stored, non-empty banner code; otherwise mAdView stays
		// null, which adViewDestroy checks.
		if(setting != null && !setting.value.equals(""))
		{
			mAdView = new AdView(this, AdSize.SMART_BANNER, setting.value);
	        FrameLayout layout = (FrameLayout) findViewById(R.id.banner_layout);
	        mAdView.setLayoutParams(new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        layout.addView(mAdView);
	        AdRequest adRequest = new AdRequest();
	        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
	        mAdView.loadAd(adRequest);
		}
        //Google Ads
                
		//sets up TabHost
        initialiseTabHost(savedInstanceState);
        // The listener is already registered here, so restoring a saved tag other than the first
        // tab runs onTabChanged for it.
        if (savedInstanceState != null) {
        	mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        	mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        }
        
        //show message
        Bundle extras = getIntent().getExtras();
		if (extras != null)
		{			
			if (extras.getBoolean("SHOW_MESSAGE", false))
			{
				showStartDialog();				
			}
		}
	}
	
	@Override
	protected void onStart() {
    	super.onStart();
    	// Starting as well as binding keeps the service alive after the unbind in onDestroy, until
    	// it is stopped elsewhere.
    	Intent intent = new Intent(this, AlbumPlayerService.class);
		startService(intent);
		// The application context is used so the binding outlives this activity instance;
		// onDestroy must unbind with the same context.
		getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change locks the screen back to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "tab" and read back in onCreate to restore the selected tab.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
	
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected, so callers must
	 * check it.
	 */
	public AlbumPlayerService getAlbumPlayerService() {
		return mAlbumPlayerService;
	}
	
	ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AlbumPlayerService.ServiceBinder binder = (AlbumPlayerService.ServiceBinder) service;
            mAlbumPlayerService = binder.getServiceInstance();
            SQLDataSourceSetting dsSetting = new SQLDataSourceSetting();
 
    		Setting setting = dsSetting.getSetting("volume_audio");
    		// Stored volumes are text parsed as floats, e.g. "0.5" becomes 0.5f.
    		mAlbumPlayerService.setVolume(Float.parseFloat(setting.value));
    		setting = dsSetting.getSetting("volume_audio_background");
    		mAlbumPlayerService.setBackgroundVolume(Float.parseFloat(setting.value));
    		
    		// Both extras must be present; setup happens only when both the album and the
    		// animation are found in the data sources.
    		if (getIntent().hasExtra("intent_extra_album_id_key") && getIntent().hasExtra("intent_extra_animation_id_key")) {
    			SQLDataSourceAlbum dsAlbum = new SQLDataSourceAlbum();
    			Album album = dsAlbum.getAlbum(getIntent().getIntExtra("intent_extra_album_id_key", 0));
    			
    			SQLDataSourcePlayerAnimation dsPlayerAnimation = new SQLDataSourcePlayerAnimation();
    			PlayerAnimation playerAnimation = dsPlayerAnimation.getAnimation(
    					getIntent().getIntExtra("intent_extra_animation_id_key", 0));

    			if (album != null && playerAnimation != null) {
    				mAlbumPlayerService.setupService(album, playerAnimation);
    			}
    		}
    		
    		// Shows the selected tab (listen on a new start) only once the service is bound, so the
    		// listen fragments can reach a non-null getAlbumPlayerService().
    		onTabChanged(mTabHost.getCurrentTabTag());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mAlbumPlayerService = null;
        }
    };
    
    private void showStartDialog() {
    	mStartDialog = new Dialog(this);
    	mStartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mStartDialog.setContentView(R.layout.dialog);
        TextView alertMessageTextView = (TextView) mStartDialog.findViewById(R.id.start_alert_message_text_view);
        alertMessageTextView.setText(getResources().getText(R.string.message_start_dialog_message));
        Button okButton = (Button) mStartDialog.findViewById(R.id.start_alert_ok_button);

        //if button is clicked, close the custom dialog
        okButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
              mStartDialog.dismiss();
           }
        });

        mStartDialog.show();
    }
    
    /**
     * Safe to call when no dialog was shown; the reference is cleared after dismissing so a second
     * call does nothing, and any failure is only logged.
     */
    public void closeStartDialog() {
    	try {
    		if (mStartDialog != null && mStartDialog.isShowing()) { 
    			mStartDialog.dismiss();	
    			mStartDialog = null;
    		}
		} catch (Exception e) {
			Log.e("hypnosis", "Error: " +e);
		}
    }
    
    private void initialiseTabHost(Bundle args) {
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();
        // Tab tags double as fragment tags of each tab's container, which is how addTab and
        // onActivityResult find them in the fragment manager.
        addTab(new TabInfo("listen", "Listen", ListenAlbumListFragment.class, args));
        addTab(new TabInfo("settings", "Settings", SettingsFragment.class, args));
        // Both enum cases add the same store tab under the tag "store".
        switch(Constant.InAppPurchase.valueOf("AMAZON")) {
	        case GOOGLE:
	        	addTab(new TabInfo("store", "Store", StoreAlbumListFragment.class, args));
	        	break;
	        case AMAZON:
	        	addTab(new TabInfo("store", "Store", StoreAlbumListFragment.class, args));
	        	break;
	    }
        addTab(new TabInfo("connect", "Connect", ConnectListFragment.class, args));
        addTab(new TabInfo("support", "Support", SupportListFragment.class, args));

        // Registered only after all tabs are added, so adding tabs does not trigger fragment
        // swaps.
        mTabHost.setOnTabChangedListener(this);
    }
	
	/**
	 * Per-tab record; mFragment holds the tab's ContainerFragment once the tab has been shown or
	 * found again after recreation.
	 */
	private class TabInfo {
		private String mTag;
        private Class mClass;
        private String mCaption;
        private int mDrawable;
        private Bundle mArgs;
        private Fragment mFragment;
        public TabInfo(String tag, String caption, Class clazz, Bundle args) {
            this.mTag = tag;
            this.mClass = clazz;
            this.mCaption = caption;
            this.mArgs = args;
            
    		String pkgAppTag = MainFragmentActivity.this.getResources().getResourcePackageName(R.string.app_tag);
    		// The icon resource is found by name, e.g. theme "blue" with tag "listen" gives
    		// "blue_tab_listen_image_selector".
    		String resName = HypnosisApplication.getInstance().getThemeName() + "_" + "tab_" + tag + "_image_selector";
    		this.mDrawable = MainFragmentActivity.this.getResources().getIdentifier(resName, "drawable", pkgAppTag);
        }
    }

	/**
	 * Returns an empty zero-size view because real tab content lives in the realtabcontent frame,
	 * managed by fragment transactions.
	 */
	class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
       
    public void setActiveTab(String tabName){
        mTabHost.setCurrentTabByTag(tabName);
    }
		    
	@Override
	public void onTabChanged(String tag) {
		if (this.isClickChangedTab) {
			this.isClickChangedTab = false;
	        TabInfo newTabInfo = mTabHashMap.get(tag);
	        // Reselecting the same tab runs no transaction.
	        if (mLastTab != newTabInfo) {
	        	Fragment fragment;
	            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
	            if (mLastTab != null) {
	                if (mLastTab.mFragment != null) {
	                    ft.detach(mLastTab.mFragment);
	                }
	            }
	            if (newTabInfo != null) {
	                if (newTabInfo.mFragment == null) {
	                    // The root fragment is made only on first display and wrapped in a
	                    // container, so its back stack survives later detach and attach.
	                    fragment = Fragment.instantiate(this, newTabInfo.mClass.getName(), newTabInfo.mArgs);
	                    newTabInfo.mFragment = ContainerFragment.newInstance(fragment);
	                    ft.add(R.id.realtabcontent, newTabInfo.mFragment, newTabInfo.mTag);
	                } else {
	                	ft.attach(newTabInfo.mFragment);
	                }
	            }
	            this.mLastTab = newTabInfo;
	            // Allowing state loss lets this commit run from the service callback even after
	            // the activity state was saved; executing pending transactions attaches the
	            // container before anything uses it.
	            ft.commitAllowingStateLoss();
	            this.getSupportFragmentManager().executePendingTransactions();
	        }
	        
	        this.isClickChangedTab = true;
	        // Tabs are re-enabled after every switch, undoing any earlier setTabsEnabled(false).
	        this.setTabsEnabled(true);
		}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded by hand to the "detail_page" child inside the store tab's
		// container, looked up through its child fragment manager.
		Fragment contFragment = getSupportFragmentManager().findFragmentByTag("store");
		if (contFragment != null) {
			Fragment detailFragment = contFragment.getChildFragmentManager().findFragmentByTag("detail_page");
			if (detailFragment != null) {
				detailFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

    /**
     * The named tab must already hold its container, i.e. have been shown or restored, before
     * fragments can be pushed into it.
     */
    public void addFragment(Fragment fragment, String nameTab, String tagFragment) {
    	ContainerFragment container = ((ContainerFragment)mTabHashMap.get(nameTab).mFragment);
		container.addFragment(fragment, tagFragment);
    }
    
    public void addFragment(Fragment fragment, String nameTab, String tagFragment, String nameBundleParams) {
    	ContainerFragment container = ((ContainerFragment)mTabHashMap.get(nameTab).mFragment);
    	container.addFragment(fragment, tagFragment, nameBundleParams);
    } 
    
    public void addListFragment(ListFragment fragment, String nameTab, String tagFragment, String nameBundleParams) {
    	ContainerFragment container = ((ContainerFragment)mTabHashMap.get(nameTab).mFragment);
    	container.addFragment(fragment, tagFragment, nameBundleParams);
    }
    
    public void popFragment(String tabName) {
    	ContainerFragment container = ((ContainerFragment)this.mTabHashMap.get(tabName).mFragment);
        container.pop();
    }
    
    /**
     * Unlike the one-argument version, this does nothing when the tab has no container yet.
     */
    public void popFragment(String tabName, String nameStack) {
    	ContainerFragment container = ((ContainerFragment)this.mTabHashMap.get(tabName).mFragment);
    	if (container != null) {
            container.pop(nameStack);    		
    	}
    }
    
    private void addTab(TabInfo tabInfo) {
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabInfo.mTag);
        // Attach a Tab view factory to the spec
        tabSpec.setIndicator(getTabView(tabInfo));
        tabSpec.setContent(new TabFactory(this));
        // After recreation the fragment manager may still hold this tab's container; it is
        // detached so only the tab chosen in onTabChanged gets attached.
        tabInfo.mFragment = getSupportFragmentManager().findFragmentByTag(tabInfo.mTag);
        if (tabInfo.mFragment != null && !tabInfo.mFragment.isDetached()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.detach(tabInfo.mFragment);
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();
        }

        mTabHost.addTab(tabSpec);
        mTabHashMap.put(tabInfo.mTag, tabInfo);
    }
    	
	/**
	 * Inflates the tab indicator with the icon resolved in TabInfo and the caption.
	 */
	private View getTabView(TabInfo tabInfo) {
		View view = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tabs_bg, null);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.tabs_bg_image_view);
		imgIcon.setBackgroundDrawable(getResources().getDrawable(tabInfo.mDrawable));
		TextView tvTitle = (TextView) view.findViewById(R.id.tabs_bg_name_text_view);
		tvTitle.setText(tabInfo.mCaption);
		return view;
	}
	
	@Override
	public void onBackPressed() {
		ContainerFragment container = mLastTab != null ? (ContainerFragment) mLastTab.mFragment : null;
		// Back pops within the current tab while it holds more than one fragment; only at the
		// tab's root, or before any tab has been shown (mLastTab starts as null), does it leave
		// the activity.
		if (container != null && container.getFragmentCount() > 1) {
			container.pop();
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		getApplicationContext().unbindService(mConnection);
		adViewDestroy();
		super.onDestroy();
	}
	
	/**
	 * Destroy errors from the ad library are logged rather than thrown, so onDestroy can still
	 * finish.
	 */
	public void adViewDestroy() {
		//destroy banner
		if (mAdView != null) {
			try {
				mAdView.destroy();
			} catch (Exception e) {
				Log.e("hypnosis", "Error destroy banner: ", e);
			}
		}
	}
	
	/**
	 * Hides the whole banner frame, removing its space from the layout, without destroying the ad.
	 */
	public void adViewInvisible() {
		findViewById(R.id.banner_layout).setVisibility(View.GONE);
	}
	
	/**
	 * Sets both enabled and clickable so the tab strip ignores taps while disabled.
	 */
	public void setTabsEnabled(boolean marker)
    {
    	mTabHost.getTabWidget().setEnabled(marker);
    	mTabHost.getTabWidget().setClickable(marker);
    }
}
