/*
 * Hosts the app's main screen: a four-page swipe pager (receiver phones, main controls, SIM info,
 * about) plus the dialogs and menu handlers behind those pages. Each page is a fragment built on
 * ActivityMainFragmentBase, which inflates the page layout and sets up an ad banner. The pages
 * reach back to the activity through the static gInstance, send their button clicks to its onClick
 * and call its methods to refresh. User edits flow from dialogs into handlers such as
 * onReceiverPhoneModify or onPasswordChange, which validate the input, write settings or the
 * ReceiverPhone table, then refresh the affected page. Context-menu actions on the phones list use
 * the list position saved in mReceiverPhonesListSelectedPostion when the menu opened, and map it
 * back to a stored row by walking the table in iterator order.
 */
package com.bridelor.simchangealarm2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelor.ad.AdBannerAdMob;
import com.bridelor.core.app.Application;
import com.bridelor.core.common.Tools;
import com.bridelor.core.common.UITools;
import com.bridelor.core.db.ormlite.DAO;
import com.bridelor.core.db.ormlite.DBIterator;
import com.bridelor.core.phone.sim.SIMInfo;
import com.bridelor.core.pullup.PullUpManager;
import com.bridelor.core.ui.Dialogs;
import com.bridelor.simchangealarm2.app.SIMChangeAlarmApplication;
import com.bridelor.simchangealarm2.common.DebugTools;
import com.bridelor.simchangealarm2.common.SMSAlarmType;
import com.bridelor.simchangealarm2.common.SMSTools;
import com.bridelor.simchangealarm2.db.ReceiverPhone;
import com.bridelor.simchangealarm2.db.ReceiverPhoneDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for buttons on several pages, so onClick dispatches on the clicked
 * view's id rather than on the page.
 */
public class ActivityMain extends ActivityFragmentBase implements View.OnClickListener, View.OnCreateContextMenuListener  {
	/**
	 * Window in milliseconds within which a second back press exits; see onBackPressed.
	 */
	private static final long BACK_TOAST_DURATION = 3000;

	private static class PhoneNumberTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
	
	/**
	 * Set in onCreate. Page fragments call get() from their view-building hooks, so it must be set
	 * before any page view is built.
	 */
	private static ActivityMain gInstance;
	
	public static ActivityMain get(){
		return gInstance;
	}
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long lastBackPressed;
	
	/**
	 * Map keys shared by the SimpleAdapter rows and the adapters' from-arrays; the key used in put
	 * must match the key listed for the adapter, or that column stays blank.
	 */
	private static final String LV_KEY_PHONE_NUMBER = "phoneNumber";
	private static final String LV_KEY_COMMENT = "comment";	
	private static final String LV_KEY_TITLE = "title";
	private static final String LV_KEY_VALUE = "value";
    
	

    /**
     * Lists seven facts about the current SIM as title/value rows, rebuilt when the view is
     * created and on configuration change.
     */
    public static class ActivityMainFragmentInfo extends ActivityMainFragmentBase {
		
		public ActivityMainFragmentInfo() {
			super(R.layout.activity_main_fragment_info);
		}
		
		@Override
		protected void onCreateView() {
			super.onCreateView();
			updateInfoList();
		}
		
		/**
		 * Adds one row. A null or empty value is replaced by the no-data string, so every row
		 * shows some text.
		 */
		private static void appendListViewItem(List<Map<String, String>> data, int title, String value) {
        	Map<String, String> item = new HashMap<String, String>();
        	String t = SIMChangeAlarmApplication.getInstance().getString(title);
        	String s = value != null && value.length() > 0 ? value : SIMChangeAlarmApplication.getInstance().getString(R.string.info_value_no_data);
        	item.put(LV_KEY_TITLE, t);
        	item.put(LV_KEY_VALUE, s);
        	data.add(item);
		}
		
		public void updateInfoList() {
			// Reads the current SIM info from the application on every call, so each rebuild shows
			// the present state.
			SIMInfo simInfo = SIMChangeAlarmApplication.getInstance().getCurrentSIMInfo();
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			appendListViewItem(data, R.string.info_title_phone_number, simInfo.getPhoneNumber());
			appendListViewItem(data, R.string.info_title_phone_id, simInfo.getPhoneId());
			appendListViewItem(data, R.string.info_title_subscriber_id, simInfo.getSubscriberId());
			appendListViewItem(data, R.string.info_title_sim_serial, simInfo.getSIMSerial());	    
			appendListViewItem(data, R.string.info_title_country_code, simInfo.getCountryCode());
			appendListViewItem(data, R.string.info_title_operator_code, simInfo.getOperatorCode());
			appendListViewItem(data, R.string.info_title_operator_name, simInfo.getOperatorName());
			ListView lvInfo = (ListView) mRootView.findViewById(R.id.listview_info);
			// The from and to arrays pair by index: the title key fills info_title and the value
			// key fills info_value.
			ListAdapter adapter = new SimpleAdapter(getActivity(), 
					data,
					R.layout.listview_item_info, 
					new String[] {
						LV_KEY_TITLE,
						LV_KEY_VALUE, 
					}, 
					new int[] {
						R.id.info_title, 
						R.id.info_value, 
					});
			lvInfo.setAdapter(adapter);
		}		

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// This page keeps its view across configuration changes, so only the list data is
			// rebuilt, using the current SIM state and resources.
			updateInfoList();
		}
	}

    /**
     * Shows the app version on the about page.
     */
    public static class ActivityMainFragmentAbout extends ActivityMainFragmentBase {
		
		public ActivityMainFragmentAbout() {
			super(R.layout.activity_main_fragment_about);
		}
		
		@Override
		protected void onCreateView() {
			super.onCreateView();
			TextView tvVersion = (TextView)mRootView.findViewById(R.id.textview_about_version);			
			// Formats the application's version name into the placeholder of the about string
			// resource.
			tvVersion.setText(getResources().getString(R.string.textview_about_version, 
					SIMChangeAlarmApplication.getInstance().getVersionName()));			
		}
	}

    
	
    /**
     * Base for every page. Subclasses pass a layout id and override the no-argument onCreateView
     * hook to wire their views, calling super first so the ad banner is set up.
     */
    public abstract static class ActivityMainFragmentBase extends Fragment {
		protected AdBannerAdMob mAdBannerAdMob;
		protected ViewGroup mContainer;
    	protected LayoutInflater mInflater;
    	protected View mRootView;
    	/**
    	 * Layout inflated on first creation and, for pages that opt in, again on configuration
    	 * change.
    	 */
    	protected final int mLayoutId;
    	
    	public ActivityMainFragmentBase(int layoutId) {
    		mLayoutId = layoutId;
    	}
    	
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		mInflater = inflater;
        	mContainer = container;
        	mRootView = mInflater.inflate(mLayoutId, mContainer, false);
        	onCreateView();
            return mRootView;
        }
        
		protected void onCreateView() {
			// Wraps the ad views in the page's layout. The banner is registered with the
			// activity's ad provider and the ad manager started only when those views are present.
			mAdBannerAdMob = new AdBannerAdMob(mRootView, R.id.ad_container, R.id.ad_view_admob);			
			if (mAdBannerAdMob.isPresent()) {
				ActivityMain.get().mAdProviderAdMob.registerBanner(mAdBannerAdMob);
				ActivityMain.get().mAdManager.onCreate();
			}
		}

		public View getRootView() {
			return mRootView;
		}
		
		/**
		 * Pages returning true have their view rebuilt in place on configuration change; among the
		 * pages here only the main page does.
		 */
		protected boolean isUpdateViewOnConfigurationChanged() {
			return false;
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Re-inflates the layout into the existing view group and reruns the hook, so
			// listeners and displayed state are bound to the new child views. This requires
			// getView() to be a ViewGroup.
			if (isUpdateViewOnConfigurationChanged()) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
		        populateViewForOrientation(inflater, (ViewGroup) getView());
		        onCreateView();
			}
		}
		
		private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
			viewGroup.removeAllViewsInLayout();
			// The layout is attached to the passed root, so inflate returns that root. mRootView
			// therefore becomes the fragment's existing view group with the new layout as its
			// children, and findViewById still reaches them.
			mRootView = inflater.inflate(mLayoutId, viewGroup);			
		}		
	}
    
    /**
     * Maps the four pager positions to the cached page fragments and their titles. getItem,
     * getPageTitle and getCount must agree on positions 0 to 3.
     */
    public class ActivityMainPagerAdapter extends FragmentPagerAdapter {    	
		final ActivityMain mOwner;

        public ActivityMainPagerAdapter(FragmentManager fm, ActivityMain owner) {
			super(fm);
			mOwner = owner;
		}

        @Override
        public Fragment getItem(int position) {        	
        	Fragment result = null;
        	// Any position outside 0 to 3 yields null.
        	switch (position) {
        	case 0:
        		result = getFrPhones();
        		break;
        	case 1:
        		result = getFrMain();
        		break;
        	case 2:
        		result = getFrInfo();
        		break;
        	case 3:
        		result = getFrAbout();
        		break;
        	}
        	return result;        	
        }

        /**
         * A recreated activity gets its pages back from the fragment manager without getItem, so
         * the cached fields are pointed at the pages actually shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	Object result = super.instantiateItem(container, position);
        	if (result instanceof ActivityMainFragmentPhones) mFrPhones = (ActivityMainFragmentPhones) result;
        	else if (result instanceof ActivityMainFragmentMain) mFrMain = (ActivityMainFragmentMain) result;
        	else if (result instanceof ActivityMainFragmentInfo) mFrInfo = (ActivityMainFragmentInfo) result;
        	else if (result instanceof ActivityMainFragmentAbout) mFrAbout = (ActivityMainFragmentAbout) result;
        	return result;
        }
            	
        @Override
        public int getCount() {
            // Must equal the number of cases in getItem and getPageTitle.
            return 4;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
        	CharSequence result = null;
        	// Titles are upper-cased with the default locale. Position 0, the phones page, takes
        	// the settings title.
        	Locale l = Locale.getDefault();
        	switch (position) {
        	case 0:
        		result = ActivityMain.this.getString(R.string.title_activity_main_fragment_settings).toUpperCase(l);
        		break;
        	case 1:
        		result = ActivityMain.this.getString(R.string.title_activity_main_fragment_main).toUpperCase(l);
        		break;
        	case 2:
        		result = ActivityMain.this.getString(R.string.title_activity_main_fragment_info).toUpperCase(l);
        		break;
        	case 3:
        		result = ActivityMain.this.getString(R.string.title_activity_main_fragment_about).toUpperCase(l);
        		break;
        	}
        	return result;
        }

    }

    /**
     * Lists the stored receiver phones and offers adding, editing, deleting and test messages
     * through the activity.
     */
    public static class ActivityMainFragmentPhones extends ActivityMainFragmentBase {
        
		public ActivityMainFragmentPhones() {
			super(R.layout.activity_main_fragment_phones);
		}
		
    	@Override
		protected void onCreateView() {
			super.onCreateView();			
			// The add button and the empty-list text both go to the activity's onClick, which
			// opens the add dialog for either id.
			mRootView.findViewById(R.id.button_receiver_phone_add).setOnClickListener(ActivityMain.get());
			mRootView.findViewById(R.id.textview_receiver_phones_list_empty).setOnClickListener(ActivityMain.get());
			ListView lvPhones = (ListView) mRootView.findViewById(R.id.listview_receiver_phones);
			// A long press on a row opens the context menu built in onCreateContextMenu.
			registerForContextMenu(lvPhones);
			updateReceiverPhonesList();
			// Deactivates the app if the table holds no phone, so the active state matches the
			// table when this page is built.
			ActivityMain.get().updateAppActivity();
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			updateReceiverPhonesList();
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			switch (v.getId()) {
			case R.id.listview_receiver_phones:
				getActivity().getMenuInflater().inflate(R.menu.activity_main_fragment_phones_listview_phones, menu);
				// The row position is stored on the activity because the chosen item reaches the
				// activity's onContextItemSelected without the list. onMenuAction later passes it
				// to the phone handlers.
				ActivityMain.get().mReceiverPhonesListSelectedPostion = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
				break;			
			}
		}

		private static void appendListViewItem(List<Map<String, String>> data, String phoneNumber, String comment) {
        	Map<String, String> item = new HashMap<String, String>();
        	item.put(LV_KEY_PHONE_NUMBER, phoneNumber);
        	item.put(LV_KEY_COMMENT, comment);
        	data.add(item);
		}

    	/**
    	 * Reads every stored ReceiverPhone in iterator order into rows.
    	 * getStoredReceiverPhoneByIndex relies on this order to turn a row position back into a
    	 * record.
    	 */
    	public void updateReceiverPhonesList() {	
    		ListView lvPhones = (ListView) mRootView.findViewById(R.id.listview_receiver_phones);
    		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    		DBIterator<ReceiverPhone> i = DAO.iterator(ReceiverPhone.class);
    		try {
	    		while (i.hasNext()) {
	    			ReceiverPhone p = i.next();
	    			appendListViewItem(data, p.getPhoneNumber(), p.getComment());
	    		}
    		}
    		finally {
    			// Closing in finally releases the iterator even if reading a row throws.
    			i.close();
    		}
    		ListAdapter adapter = new SimpleAdapter(getActivity(), 
    			data,
    			R.layout.listview_item_receiver_phone, 
    			new String[] {
    				LV_KEY_PHONE_NUMBER,
    				LV_KEY_COMMENT,
    			}, 
    			new int[] {
    				R.id.receiver_phone_number_value, 
    				R.id.receiver_phone_comment_value,
    			});
    		View empty = mRootView.findViewById(R.id.listview_receiver_phones_empty);
    		// With zero rows the list is hidden and the empty placeholder shows instead.
    		lvPhones.setEmptyView(empty);
    		lvPhones.setAdapter(adapter);
    	}


	};

    /**
     * Shows activation, password and control-code status with the buttons that change them.
     */
    public static class ActivityMainFragmentMain extends ActivityMainFragmentBase {
        
    	public ActivityMainFragmentMain() {
			super(R.layout.activity_main_fragment_main);
		}
    	
    	@Override
		protected void onCreateView() {
			super.onCreateView();
			Button btnAppActivate = (Button)mRootView.findViewById(R.id.button_app_activate);
			Button btnPasswordChange = (Button)mRootView.findViewById(R.id.button_change_password);
			Button btnSetControlCode = (Button)mRootView.findViewById(R.id.button_control_code_modify);
			Button btnGold = (Button)mRootView.findViewById(R.id.button_gold);
			Button btnGooglePlayThisApp = (Button)mRootView.findViewById(R.id.button_googleplay_this_app);
			Button btnGooglePlayOtherApps = (Button)mRootView.findViewById(R.id.button_googleplay_other_apps);
			Button btnDebug = (Button)mRootView.findViewById(R.id.button_debug);			
			// Every button goes to the activity's onClick, which dispatches on the button id.
			btnAppActivate.setOnClickListener(ActivityMain.get());
			btnPasswordChange.setOnClickListener(ActivityMain.get());  
			btnSetControlCode.setOnClickListener(ActivityMain.get());
			btnGold.setOnClickListener(ActivityMain.get());
			btnGooglePlayThisApp.setOnClickListener(ActivityMain.get());
			btnGooglePlayOtherApps.setOnClickListener(ActivityMain.get());
			btnDebug.setOnClickListener(ActivityMain.get());
			// Fill the status texts from current settings, so a rebuilt view shows the same state
			// as before.
			updateButtonAppActivate();
			updateButtonPasswordChange();	
			updateForControlCode();			
			// The debug button appears only when debug mode is available and the hide-once flag is
			// not set.
			boolean showDebugButton = DebugTools.isDebugModeAvailable() && !SIMChangeAlarmApplication.getInstance().getDebugSettings().isHideDebugButtonOnce(); 
			btnDebug.setVisibility(showDebugButton ? View.VISIBLE : View.GONE);
		}
    	
    	@Override
    	protected boolean isUpdateViewOnConfigurationChanged() {
    		// The layout is re-inflated on configuration change, so the hook rebuilds listeners
    		// and status texts.
    		return true;
    	}
    	
    	/**
    	 * Shows the stored control code, or the not-specified text when isControlCodeValid rejects
    	 * it. The label turns green for a valid code and red otherwise.
    	 */
    	public void updateForControlCode() {    		
    		String controlCode = ((SIMChangeAlarmApplication) SIMChangeAlarmApplication.getInstance()).getApplicationSettings().getControlCode();
    		boolean controlCodeValid = ((SIMChangeAlarmApplication) SIMChangeAlarmApplication.getInstance()).isControlCodeValid(controlCode);
    		if (!controlCodeValid) {
    			controlCode = getString(R.string.remote_control_code_not_specified);
    		}
    		TextView tvControlCodeText = (TextView)mRootView.findViewById(R.id.textview_remote_control_code_text);
    		tvControlCodeText.setTextColor(getResources().getColor(controlCodeValid ? R.color.Green : R.color.Red));
    		TextView tvControlCodeValue = (TextView)mRootView.findViewById(R.id.textview_remote_control_code_value);
    		tvControlCodeValue.setText(controlCode);
    	}
    
    	/**
    	 * Sets the activate button to offer the opposite of the current state and colors the
    	 * status text. The locked-SIM line shows only while the app is active; otherwise it is
    	 * emptied and hidden.
    	 */
    	public void updateButtonAppActivate() {
    		boolean appActive = ((SIMChangeAlarmApplication) SIMChangeAlarmApplication.getInstance()).getApplicationSettings().isApplicationActive();
			Button btnAppActivate = (Button)mRootView.findViewById(R.id.button_app_activate);			
			int msg = appActive ? R.string.button_app_deactivate : R.string.button_app_activate;			
			btnAppActivate.setText(msg);		
			TextView tvAppActive = (TextView)mRootView.findViewById(R.id.textview_app_active);
			msg = appActive ? R.string.textview_app_active : R.string.textview_app_inactive;
			tvAppActive.setTextColor(getResources().getColor(appActive ? R.color.Green : R.color.Red));
			tvAppActive.setText(msg);
			TextView tvLocked = (TextView)mRootView.findViewById(R.id.textview_current_sim_locked_info);
			String msgs = appActive ? getResources().getString(R.string.textview_current_sim_locked_info, 
								 ((SIMChangeAlarmApplication) SIMChangeAlarmApplication.getInstance()).getCurrentSIMSettings().getCurrentSIMLockedInfo())
						  : "";
			tvLocked.setText(msgs);
			tvLocked.setVisibility(appActive ? View.VISIBLE : View.GONE);
    	}
    
    	/**
    	 * Labels the button as set or change depending on whether a master password exists, with
    	 * green or red status text to match.
    	 */
    	public void updateButtonPasswordChange() {
    		boolean appProtected = ((SIMChangeAlarmApplication) SIMChangeAlarmApplication.getInstance()).getApplicationSettings().isMasterPasswordPresent();
			Button btnPasswordChange = (Button)mRootView.findViewById(R.id.button_change_password);			
			int msg = appProtected ? R.string.button_change_password : R.string.button_set_password;			
			btnPasswordChange.setText(msg);		
			TextView tvAppProtected = (TextView)mRootView.findViewById(R.id.textview_app_protected);
			msg = appProtected ? R.string.textview_app_protected : R.string.textview_app_not_protected;
			tvAppProtected.setTextColor(getResources().getColor(appProtected ? R.color.Green : R.color.Red));
			tvAppProtected.setText(msg);		
    	}

    };

    /**
     * Row position of the last long-pressed phone. The phones page's onCreateContextMenu writes it
     * and the context actions in onMenuAction read it.
     */
    int mReceiverPhonesListSelectedPostion;
    
    /**
     * Page fragments, created lazily by the getters and replaced in instantiateItem by the
     * instances the pager actually shows.
     */
    ActivityMainFragmentPhones mFrPhones;
    
    ActivityMainFragmentMain mFrMain;
    
    ActivityMainFragmentInfo mFrInfo;
    
    ActivityMainFragmentAbout mFrAbout;  
    
    /**
     * Each getter creates its page on the first call and returns the same instance afterwards, so
     * the handlers and the pager share one object.
     */
    public ActivityMainFragmentPhones getFrPhones(){
    	if (mFrPhones == null) {
    		mFrPhones = new ActivityMainFragmentPhones();
    	}
    	return mFrPhones;
    }
    
    public ActivityMainFragmentMain getFrMain(){
    	if (mFrMain == null) {
    		mFrMain = new ActivityMainFragmentMain();
    	}
    	return mFrMain;
    }

    public ActivityMainFragmentInfo getFrInfo(){
    	if (mFrInfo == null) {
    		mFrInfo = new ActivityMainFragmentInfo();
    	}
    	return mFrInfo;
    }

    public ActivityMainFragmentAbout getFrAbout(){
    	if (mFrAbout == null) {
    		mFrAbout = new ActivityMainFragmentAbout();
    	}
    	return mFrAbout;
    }    
    
	ViewPager mViewPager;  
    ActivityMainPagerAdapter mPagerAdapter;


	@Override
	protected boolean isHomeAcivity() {
		return true;
	}

	@Override
	protected boolean loadExitAd() {
		return true;
	}
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        
        mPagerAdapter = new ActivityMainPagerAdapter(getSupportFragmentManager(), this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);  
        // Opens on position 1, the main page, without a scroll animation.
        mViewPager.setCurrentItem(1, false);

        // Set before any page view is built, because each page's hook calls ActivityMain.get().
        gInstance = this;
      	
		((SIMChangeAlarmApplication) SIMChangeAlarmApplication.getInstance()).resetSettingsForVersionLess(11000);
		
		((SIMChangeAlarmApplication) SIMChangeAlarmApplication.getInstance()).checkFirstRunAndUpdateVersion(new Runnable() {
			@Override
			public void run () {
				// Callback given to checkFirstRunAndUpdateVersion; it shows the new-version info
				// dialog.
				Dialogs.info(ActivityMain.this, R.string.app_name, R.string.new_version_info);
			}
		});
      	
		// Requests the pull-up feed, choosing the test feed in debug mode and passing whether the
		// GOLD version is owned.
		PullUpManager man = new PullUpManager(this);
		man.setNotificationIcon(R.drawable.ic_launcher);
		man.request(
				Application.getInstance().isDebugMode() 
				? "http://www.appvendor.example/apps/simchangealarm/pullup_test.xml" 
				: "http://www.appvendor.example/apps/simchangealarm/pullup.xml", 
				((SIMChangeAlarmApplication)Application.getInstance()).isGOLD());
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Returning true makes the inflated menu display.
		return true;
	}
	
	/**
	 * Shared by the options menu and the phones context menu. It returns true when it handled the
	 * id and false otherwise, so both callers fall back to the superclass. The phone actions act
	 * on the row saved in mReceiverPhonesListSelectedPostion.
	 */
	public boolean onMenuAction(MenuItem item) {		
		switch (item.getItemId()) {
		case R.id.action_settings:
			// Picks the settings activity by platform level: one for Ice Cream Sandwich and later,
			// another below it.
			if (Tools.isSDKIceCreamSandwich()) {
				Intent i = new Intent(this, ActivitySettings.class);
				startActivity(i);
			} else {
				Intent i = new Intent(this, ActivitySettingsFroyo.class);
				startActivity(i);
			}
			break;
		case R.id.action_exit:
			onExit(false);
			break;
		case R.id.action_receiver_phone_modify:
			onReceiverPhoneModifyClick(mReceiverPhonesListSelectedPostion);
			break;
		case R.id.action_receiver_phone_delete:
			onReceiverPhoneDeleteClick(mReceiverPhonesListSelectedPostion);
			break;
		case R.id.action_receiver_phone_send_test_sms_simple:
			onReceiverPhoneTestSMSClick(mReceiverPhonesListSelectedPostion, SMSAlarmType.SIMPLE_TEST);
			break;
		case R.id.action_receiver_phone_send_test_sms_current_sim_info:
			onReceiverPhoneTestSMSClick(mReceiverPhonesListSelectedPostion, SMSAlarmType.CURRENT_SIM_INFO);
			break;			
		case R.id.action_receiver_phone_send_test_sms_location_only_coordinates:
			onReceiverPhoneTestSMSClick(mReceiverPhonesListSelectedPostion, SMSAlarmType.LOCATION_COORDINATES);
			break;			
		case R.id.action_receiver_phone_send_test_sms_location_google_maps_http_link:
			onReceiverPhoneTestSMSClick(mReceiverPhonesListSelectedPostion, SMSAlarmType.LOCATION_GOOGLE_MAPS_LINK);
			break;
		case R.id.action_receiver_phone_send_test_sms_location_yandex_maps_http_link:
			onReceiverPhoneTestSMSClick(mReceiverPhonesListSelectedPostion, SMSAlarmType.LOCATION_YANDEX_MAPS_LINK);
			break;
		default:
			return false;
		}
		return true;
	}
	
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {
		 // Falls back to the default handling for ids that onMenuAction does not know.
		 return onMenuAction(item) ? true : super.onOptionsItemSelected(item);
	 }
	 
	 @Override
     public boolean onContextItemSelected(MenuItem item) {
		 return onMenuAction(item) ? true : super.onContextItemSelected(item);
	 }

	@Override
	public void onClick(View v) {
		// Handles clicks for buttons on every page, since each page registers this activity as the
		// listener.
		switch (v.getId()) {
		case R.id.button_change_password:
			onPasswordChangeClick();
			break;
		case R.id.button_control_code_modify:
			onControlCodeModifyClick();
			break;
		case R.id.button_app_activate:
			onAppActivateClick();
			break;
		case R.id.button_receiver_phone_add:
		// Both the add button and the empty-list text open the new-phone dialog.
		case R.id.textview_receiver_phones_list_empty:
			onReceiverPhoneAddClick();
			break;
		case R.id.button_debug:{
				Intent i = new Intent(this, ActivityDebug.class); 
				startActivity(i);
			}
			break;
		case R.id.button_gold:{
				Intent i = new Intent(this, ActivityGold.class); 
				startActivity(i);
			}
			break;
		case R.id.button_googleplay_this_app:{
				Intent i = new Intent(Intent.ACTION_VIEW);
		    	// Tries the store app's URI scheme first, then the web page. A toast reports the
		    	// error only if both fail.
		    	i.setData(Uri.parse("market://details?id=com.bridelor.simchangealarm2"));
		    	if (!tryStartActivity(i)) {
			    	i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.bridelor.simchangealarm2"));
			    	if (!tryStartActivity(i)) {
			    		Toast.makeText(this, getResources().getString(R.string.message_error_open_market), Toast.LENGTH_LONG).show();
			    	}
		    	}
			}
			break;
		case R.id.button_googleplay_other_apps:{
				Intent i = new Intent(Intent.ACTION_VIEW);
		    	// Same two-step fallback as above, for the store's developer page.
		    	i.setData(Uri.parse("market://developer?id=appVendor"));
		    	if (!tryStartActivity(i)) {
			    	i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=appVendor"));
			    	if (!tryStartActivity(i)) {
			    		Toast.makeText(this, getResources().getString(R.string.message_error_open_market), Toast.LENGTH_LONG).show();
			    	}
		    	}
			}
			break;
		}
		
	}
	
	/**
	 * Starts the intent and reports success. Any Throwable, such as having no app that can handle
	 * the intent, yields false instead of propagating.
	 */
	private boolean tryStartActivity(Intent intent) {		
		boolean result = false;
		try {
			startActivity(intent);
			result = true;
		} catch (Throwable e) {}
		return result;		
	}

    /**
     * Deactivates the app and refreshes the main page when no receiver phone is left. The pager may
     * build the phones page before the main page's view exists; that view then shows the state
     * when it is built.
     */
    public void updateAppActivity() {
    	boolean exists = DAO.exists(ReceiverPhone.class);
    	if (!exists) {    		
    		((SIMChangeAlarmApplication) SIMChangeAlarmApplication.getInstance()).activateDeactivateApp(false);
    		// getFrMain creates the page if needed, so mFrMain is non-null when the refresh runs.
    		if (getFrMain().getRootView() != null) mFrMain.updateButtonAppActivate();
    	}    
    }
    
    /**
     * Opens the change dialog when a master password exists, and the set-new dialog otherwise.
     */
    public void onPasswordChangeClick() {
    	if (((SIMChangeAlarmApplication)SIMChangeAlarmApplication.getInstance()).getApplicationSettings().isMasterPasswordPresent()) {
    		showDialodPasswordChange();
    	}
		else {
    		showDialodPasswordNew();
    	}
    }
    
    /**
     * Toggles the app's active state. Deactivation always goes through. Activation needs at least
     * one receiver phone and a non-empty serial from the current SIM; otherwise an error dialog
     * shows and the state stays the same.
     */
    public void onAppActivateClick() {
    	boolean active = ((SIMChangeAlarmApplication)SIMChangeAlarmApplication.getInstance()).getApplicationSettings().isApplicationActive();
    	if (active) {
        	((SIMChangeAlarmApplication)SIMChangeAlarmApplication.getInstance()).activateDeactivateApp(false);
        	getFrMain().updateButtonAppActivate();
    		Toast.makeText(this, R.string.toast_app_deactivated, Toast.LENGTH_LONG).show();
    	}
		else {
			// An empty phone table blocks activation, and the dialog then moves the pager to the
			// phones page.
			DBIterator<ReceiverPhone> i = DAO.iterator(ReceiverPhone.class);
			boolean hasPhones = i.hasNext();
			i.close();
			if (!hasPhones) {
				Dialogs.info(this, R.string.dialog_app_activate_error_title, R.string.dialog_app_activate_error_no_receiver_phones, new Runnable() {					
					@Override
					public void run() {
						// Position 0 is the phones page.
						mViewPager.setCurrentItem(0, false);
					}
				});
				
			}
			else {
				String sim = SIMChangeAlarmApplication.getInstance().getCurrentSIMInfo().getSIMSerial();
				// A null or empty serial blocks activation, and the error dialog shows instead.
				if (sim != null && sim.length() != 0) {
					((SIMChangeAlarmApplication)SIMChangeAlarmApplication.getInstance()).activateDeactivateApp(true);
					getFrMain().updateButtonAppActivate();
					Toast.makeText(this, R.string.toast_app_activated, Toast.LENGTH_LONG).show();
				}
				else {
					Dialogs.info(this, R.string.dialog_app_activate_error_title, R.string.dialog_app_activate_error_cannot_get_sim_serial);
				}
			}
    	}
    }

    /**
     * Null inputs count as empty. Mismatched entries leave the password unchanged. Matching
     * entries are stored, even when both are empty, and the main page's password status refreshes.
     */
    public void onPasswordNew(String passw1, String passw2) {
    	if (passw1 == null) {
    		passw1 = "";
    	}
    	if (passw2 == null) {
    		passw2 = "";
    	}
    	if (!passw1.equals(passw2)) {
    		Dialogs.info(this, R.string.dialog_password_not_changed_title, R.string.dialog_password_not_changed_new1_new2_not_equals);
    	}
    	else {
        	((SIMChangeAlarmApplication)SIMChangeAlarmApplication.getInstance()).getApplicationSettings().setMasterPassword(passw1);
        	getFrMain().updateButtonPasswordChange();    		
    	}
    }
    
    /**
     * The old password must be non-empty and pass checkMasterPassword before anything changes.
     * Matching new entries are stored, and an empty new password is reported as a reset. For
     * example, with a correct old password and both new fields empty, the empty password is stored
     * and the reset toast shows.
     */
    public void onPasswordChange(String old, String passw1, String passw2) {
    	SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();
    	if (old != null && old.length() != 0 && app.getApplicationSettings().checkMasterPassword(old)) {
    		if (passw1 == null) {
        		passw1 = "";
        	}
        	if (passw2 == null) {
        		passw2 = "";
        	}
    		if (!passw1.equals(passw2)) {
        		Dialogs.info(this, R.string.dialog_password_not_changed_title, R.string.dialog_password_not_changed_new1_new2_not_equals);
        	}
        	else {
        		app.getApplicationSettings().setMasterPassword(passw1);
        		if (passw1.length() > 0) {
            		Toast.makeText(this, R.string.toast_password_changed, Toast.LENGTH_LONG).show();
        		}
    			else {
    				Toast.makeText(this, R.string.toast_password_reseted, Toast.LENGTH_LONG).show();
    			}
    			getFrMain().updateButtonPasswordChange();
        	}
    	}
    	else {
    		Dialogs.info(this, R.string.dialog_password_not_changed_title, R.string.dialog_password_not_changed_invalid_old);
    	}
    }
    
    /**
     * Skips index rows and returns the next one, using the same DAO iterator order as the phones
     * list, so a list position maps to the row shown there. For example, index 2 skips two rows
     * and returns the third; with only two rows it returns null. The iterator is closed in finally
     * on every path.
     */
    private ReceiverPhone getStoredReceiverPhoneByIndex(int index) {
    	assert index >= 0;
    	DBIterator<ReceiverPhone> i = DAO.iterator(ReceiverPhone.class);
    	try {
    		while (index > 0 && i.hasNext()) {
    			i.next();
    			index--;
    		}    		 
    		return i.hasNext() ? i.next() : null;
    	}
    	finally {
    		i.close();
    	}
    }
    
	/**
	 * Stores the code if isControlCodeValid accepts it, and an empty code otherwise; the main page
	 * refreshes either way. The error dialog shows only for a non-empty code that fails the check,
	 * so clearing the field removes the code without a dialog.
	 */
	public void onControlCodeModify(String controlCode) {
		SIMChangeAlarmApplication app = SIMChangeAlarmApplication.getInstance();
		boolean emptyCode = controlCode == null || controlCode.length() == 0;
		boolean controlCodeValid = app.isControlCodeValid(controlCode);
		controlCode = !controlCodeValid ? "" : controlCode;		
		((SIMChangeAlarmApplication) SIMChangeAlarmApplication.getInstance()).getApplicationSettings().setControlCode(controlCode);
		getFrMain().updateForControlCode();
		if (!controlCodeValid && !emptyCode) {
			Dialogs.info(this, R.string.dialog_title_control_code_incorrect,
					R.string.dialog_message_control_code_incorrect);
		}
	}

	@SuppressLint("InflateParams")
	public void onControlCodeModifyClick() {
		// Editing the control code needs GOLD; without it only a purchase message shows.
		if (!((SIMChangeAlarmApplication) SIMChangeAlarmApplication.getInstance()).isGOLD()) {
			Dialogs.info(this, R.string.app_name, R.string.message_purchase_gold_required);
		} else {
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_control_code, null);
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setView(dialogView);
			final EditText etControlCode = (EditText) dialogView.findViewById(R.id.edittext_control_code_modify);
			String controlCode = ((SIMChangeAlarmApplication) SIMChangeAlarmApplication.getInstance()).getApplicationSettings().getControlCode();
			etControlCode.setText(controlCode);
			etControlCode.setSelectAllOnFocus(true);
			etControlCode.setSelected(true);
			// Selects the whole current code so typing replaces it. A null code gives an empty
			// selection.
			etControlCode.setSelection(0, (controlCode != null) ? controlCode.length() : 0);
			b.setTitle(R.string.dialog_title_control_code_modify).setCancelable(true)
					.setPositiveButton(R.string.button_dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							String sControlCode = etControlCode.getText().toString();
							// Passes the raw text on; onControlCodeModify does the validation.
							onControlCodeModify(sControlCode);
						}
					}).setNegativeButton(R.string.button_dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = b.create();
			alertDialog.show();
			UITools.showSoftKeyboard(this, etControlCode);
		}
	}
	

    /**
     * A new ReceiverPhone has id 0, which the dialog and onReceiverPhoneModify treat as not yet
     * stored.
     */
    public void onReceiverPhoneAddClick() {
    	ReceiverPhone p = new ReceiverPhone();
    	showDialogReceiverPhoneModify(p);		
	}
    
    public void onReceiverPhoneModifyClick(int index) {
		// The index is the list position saved when the context menu opened.
		showDialogReceiverPhoneModify(getStoredReceiverPhoneByIndex(index));
	}
    
    /**
     * Looks up the row before showing the confirmation, so the captured record is the one deleted
     * on confirm. After deletion the list refreshes, and updateAppActivity deactivates the app if
     * no phone remains.
     */
    public void onReceiverPhoneDeleteClick(int index) {    	    	
    	final ReceiverPhone p = getStoredReceiverPhoneByIndex(index);    	    	
    	String t = getResources().getString(R.string.dialog_title_confirm_delete_receiver_phone);
    	String m =getResources().getString(R.string.dialog_message_confirm_delete_receiver_phone, p.getPhoneNumber());    	
    	Dialogs.confirm(this, t, m, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DAO.delete(p);
				getFrPhones().updateReceiverPhonesList();
				updateAppActivity();
			}
		});
    }
    
    /**
     * Asks for confirmation before sending. The dialog wording depends on whether the alarm type
     * includes SIM info. On confirm, the captured number and type go to
     * SMSTools.runSendingTestSMS.
     */
    public void onReceiverPhoneTestSMSClick(int index, SMSAlarmType type) {    	    	
    	final ReceiverPhone p = getStoredReceiverPhoneByIndex(index);
    	final SMSAlarmType tFinal = type;
    	String t;
    	String m;
    	if (type.isIncludeSIMInfo()) {
	    	t = getResources().getString(R.string.dialog_title_receiver_phone_send_test_sms_current_sim_info);
    		m = getResources().getString(R.string.dialog_message_receiver_phone_send_test_sms_current_sim_info, p.getPhoneNumber());
    	}
    	else {
	    	t = getResources().getString(R.string.dialog_title_receiver_phone_send_test_sms_simple);
    		m = getResources().getString(R.string.dialog_message_receiver_phone_send_test_sms_simple, p.getPhoneNumber());
    	}
    	Dialogs.confirm(this, t, m, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SMSTools.runSendingTestSMS(ActivityMain.this, p.getPhoneNumber(), tFinal);
			}
		});
    }
    
	/**
	 * Validates and saves a phone from the edit dialog. An empty number is rejected, and so is a
	 * number already stored under a different id. For example, editing the phone with id 5 to a
	 * number held by id 7 is refused, while keeping its own number finds id 5 and updates it.
	 * Saved phones are marked active; id 0 means insert, any other id means update. The list then
	 * refreshes and updateAppActivity runs.
	 */
	public void onReceiverPhoneModify(ReceiverPhone p) {
		if (p.getPhoneNumber() == null || p.getPhoneNumber().length() == 0) {
			Dialogs.info(this, R.string.dialog_title_receiver_phone_incorrent, R.string.dialog_message_receiver_phone_incorrent);
		}
		else {
			ReceiverPhone exist = DAO.getDAO(ReceiverPhoneDAO.class).getByPhoneNumber(p.getPhoneNumber());	
			if (exist != null && exist.getId() != p.getId()) {
			    Dialogs.info(this, R.string.dialog_title_receiver_phone_number_already_exist, R.string.dialog_message_receiver_phone_number_already_exist);
			}
			else {	
				p.setActive(true);
			    if (p.getId() == 0) {
					DAO.insert(p);
				}
				else {
					DAO.update(p);				
				}
			    getFrPhones().updateReceiverPhonesList();
			    updateAppActivity();
		    }
	    }
	}
	
	@SuppressLint("InflateParams")
	public void showDialogReceiverPhoneModify(final ReceiverPhone phone) {
		// Id 0 selects the new-phone title.
		final boolean isNew = (phone.getId() == 0);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_receiver_phone, null);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		final int titleRes = isNew ? R.string.dialog_receiver_phone_new_title : R.string.dialog_receiver_phone_modify_title; 
		b.setView(dialogView);
		final EditText etPhone = (EditText)dialogView.findViewById(R.id.edittext_receiver_phone_number);
		if (((SIMChangeAlarmApplication) SIMChangeAlarmApplication.getInstance()).getApplicationSettings().isPhoneNumberAutoFormatting()) {
			etPhone.addTextChangedListener(new PhoneNumberTextWatcher());
		}
		final EditText etComment = (EditText)dialogView.findViewById(R.id.edittext_receiver_comment);
		etPhone.setText(phone.getPhoneNumber());
		etComment.setText(phone.getComment());	
		b.setTitle(titleRes)
		.setCancelable(true)
		.setPositiveButton(R.string.button_dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String sPhone = etPhone.getText().toString();
					String sComment = etComment.getText().toString();
					// The object passed in is changed here, so a rejected entry is altered in
					// memory but not in the table.
					phone.setPhoneNumber(sPhone);
					phone.setComment(sComment);
					onReceiverPhoneModify(phone);
				}
			})
		.setNegativeButton(R.string.button_dialog_cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int id) {
					dialog.cancel();
				}
			});
		AlertDialog alertDialog = b.create();
		alertDialog.show();
		UITools.showSoftKeyboard(this, etPhone);
	}
	
	@SuppressLint("InflateParams")
	public void showDialodPasswordNew() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_password_new, null);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setView(dialogView);
		final EditText etPassword1 = (EditText)dialogView.findViewById(R.id.edittext_password_new);
		final EditText etPassword2 = (EditText)dialogView.findViewById(R.id.edittext_password_new2);
		b.setTitle(R.string.dialog_password_new_title)
		.setCancelable(true)
		.setPositiveButton(R.string.button_dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String password1 = etPassword1.getText().toString();
					String password2 = etPassword2.getText().toString();
					onPasswordNew(password1, password2);
				}					
		})
		.setNegativeButton(R.string.button_dialog_cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
		});
		AlertDialog alertDialog = b.create();
		alertDialog.show();
		UITools.showSoftKeyboard(this, etPassword1);
	}
	
	@SuppressLint("InflateParams")
	public void showDialodPasswordChange() {		
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_password_change, null);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setView(dialogView);
		final EditText etOldPasswd = (EditText)dialogView.findViewById(R.id.edittext_password_old);
		final EditText etPassword1 = (EditText)dialogView.findViewById(R.id.edittext_password_new);
		final EditText etPassword2 = (EditText)dialogView.findViewById(R.id.edittext_password_new2);
		b.setTitle(R.string.dialog_password_change_title)
		.setCancelable(true)
		.setPositiveButton(R.string.button_dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String oldpasswd = etOldPasswd.getText().toString(); 
					String password1 = etPassword1.getText().toString();
					String password2 = etPassword2.getText().toString();
					onPasswordChange(oldpasswd, password1, password2);
				}
			})
		.setNegativeButton(R.string.button_dialog_cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int id) {
					dialog.cancel();
				}
			});
		AlertDialog alertDialog = b.create();
		alertDialog.show();
		UITools.showSoftKeyboard(this, etOldPasswd);
	}    

    /**
     * Because mustShowAdBannerOnExit returns false, exit takes the direct route. On a back press
     * the default back handling runs first, then the application's exit runs with this activity.
     */
    private void onExit(boolean onBackButton) {		
		if (mustShowAdBannerOnExit(onBackButton)) {
			showAdBannerOnExit(onBackButton);
		}
		else {
			if (onBackButton) {
				super.onBackPressed();
			}				
			SIMChangeAlarmApplication.getInstance().exit(this);
		}

	}

    private boolean mustShowAdBannerOnExit(boolean onBackButton) {
		return false;
	}

    private boolean canShowAdBannerOnExit(boolean onBackButton) {
		return false;
	}

	private void showAdBannerOnExit(boolean onBackButton) {
		if (mAdBannerInterstitialAdMob != null && mAdBannerInterstitialAdMob.canShow()) {
			mAdBannerInterstitialAdMob.show(null, new Runnable() {
				@Override
				public void run() {
					ActivityMain.super.finish();
				}
			});
		}
	}

	/**
	 * Exit needs a double press. A press more than BACK_TOAST_DURATION after the last toast shows
	 * the toast again and restarts the window; a press within it exits. For example, presses at
	 * 10000 and 12000 ms exit on the second press (gap 2000), while presses at 10000 and 14000 ms
	 * show the toast twice.
	 */
	@Override
    public void onBackPressed() {
    	long currentTime = System.currentTimeMillis();
    	if (currentTime - lastBackPressed > BACK_TOAST_DURATION) {
    		Toast.makeText(getBaseContext(), R.string.toast_press_back_again_to_exit, Toast.LENGTH_LONG).show();
    		lastBackPressed = currentTime;
    	}
    	else {
    		onExit(true);
    	}
    }
    
    
    /**
     * Clears the password-entered flag before the base teardown, so the entered state does not
     * outlive this activity.
     */
    @Override
    protected void onDestroy() {
    	((SIMChangeAlarmApplication)SIMChangeAlarmApplication.getInstance()).setPasswordEntered(false); // Log off
    	super.onDestroy();
    }	    
}
