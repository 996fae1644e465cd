/*
 * Starts an in-app purchase for one tour, tour stop or custom tour and shows how it ends. onCreate
 * reads the item from saved state or intent extras and rejects it unless an id and the price are
 * positive. A user without a nickname is sent to login; otherwise it sets up the views, binds a
 * BillingService to this context and registers PurchaseObserverImpl with PurchaseRelay. It then
 * checks billing support and sends the purchase once, guarded by orderSent. The observer answers
 * through showDialog with the ids declared at the end, and each dialog listener sets the activity
 * result and finishes it.
 */
package com.torrora.googleplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.ixsano.geogadtours.AppHelper;
import com.ixsano.geogadtours.LoginCall;
import com.ixsano.geogadtours.R;

import java.util.Locale;

public class BuyPlay extends Activity {

	/**
	 * -1 marks an absent id; only values above 0 count as set, here and in restoreState.
	 */
	private int tourId = -1;
	private int customTourId = -1;
	private int tourStopId = -1;
	
	private String itemTitle = null;
	/**
	 * -1 marks an unset price, and restoreState accepts only prices above 0.
	 */
	private double price = -1;
	private String currency = null;
	
	/**
	 * Package-private so that ResultOkListener can return it to the caller.
	 */
	String productId = null;
	String purchaseToken = null;
	
	private final AppHelper helper=new AppHelper();
	
	Menu optionsMenu=null;
	Button leftButton=null;
	TextView headerLabel=null;
	TextView messageView=null;
	/**
	 * Kept in the saved state, so a recreated activity, for example after rotation, does not send
	 * a second purchase request.
	 */
	boolean orderSent=false;
	
	private PurchaseObserverImpl purchaseObserver;
    private Handler handler;
    private BillingService billingService;
    private String pendingTitle;
    private String normalizedProductId;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.buywait);
	    
		// On invalid data only the error message is shown; billingService and purchaseObserver
		// stay null, and onDestroy allows for that.
		if (!restoreState(savedInstanceState)) helper.showMessageDialog(this, getString(R.string.data_error_message), true);
		
		else {
		 
		    pendingTitle=itemTitle;
		    // Normalized once and used for the request, while productId keeps the raw value for
		    // the result intent.
		    normalizedProductId = normalizeProductId(productId);
		    if (helper.getNickname(this)==null) {
		    	// With no nickname the user is sent to login, and this activity closes: after login
		    	// the user is back on the page that offered the purchase.
		    	LoginCall.launchWithNext(this, null);
		    	finish();
		    }
		    else {
			    setupViews();
			    
			    // Create the handler for the purchase observer
			    handler = new Handler();
			    // Create the purchase observer using the local handler
			    purchaseObserver = new PurchaseObserverImpl(this, handler);
			    // Create the billing service
			    billingService = new BillingService();
			    // The context has to be set before the service is used for the checks below.
			    billingService.setContext(this);
			    
			    // Set the purchase observer
			    PurchaseRelay.setObserver(purchaseObserver);
			    
			    // Check the ability to place payments on this device
			    if (!billingService.checkBillingSupported()) showDialog(CANNOT_CONNECT_ID); 
			    else if (!orderSent){	
			    	// Place the purchase request
			    	if (!billingService.requestPurchase(normalizedProductId, null)) showDialog(BILLING_NOT_SUPPORTED_ID);
			    	else orderSent=true;
			    }
		    }
		}
	}
	 
	private String normalizeProductId(String id) {
	    
		// Null or empty input yields null, which is then passed to requestPurchase as it is.
		if (id == null || id.length()<1) return null;
	    // Dashes become underscores and the id is lower-cased
	    id=id.replace("-", "_");
	    // Locale.ENGLISH keeps lower-casing independent of the device locale; for example
	    // "Tour-12" becomes "tour_12".
	    return id.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Fills the placeholders from the default locale; for example "help/%lang%/%region%" becomes
	 * "help/en/us" with an en_US locale, and an empty country leaves an empty segment.
	 */
	private String localizeUrl(String userUrl) {
		String v=userUrl;
		if (v.contains("%lang%") || v.contains("%region%")) {
	    	Locale l=Locale.getDefault();
	    	v=v.replace("%lang%", l.getLanguage().toLowerCase());
	    	v=v.replace("%region%", l.getCountry().toLowerCase());
		}
		return v;
	}

	private void setupViews() {

		leftButton=((Button)this.findViewById(R.id.header_left_button));
		leftButton.setVisibility(Button.VISIBLE);
		leftButton.setOnClickListener(new CloseActivityListener(this));
		headerLabel=((TextView)this.findViewById(R.id.header_label));
		headerLabel.setVisibility(TextView.VISIBLE);
		headerLabel.setText(getString(R.string.purchase_options_label));
		messageView=(TextView)this.findViewById(R.id.message);

		String itemtype;
		// The item type is chosen by priority: with tourStopId 5 and tourId 3 the stop type wins,
		// and custom tour is the fallback even when customTourId is not positive.
		if (tourStopId>0) itemtype=getString(R.string.tourstop_type);
		else if (tourId>0) itemtype=getString(R.string.tour_type);
		else itemtype=getString(R.string.customtour_type);
			
		// The dollar sign appears only for USD, and the price prints as a Java double, so 2.99
		// shows "$2.99" and 3 shows "3.0".
		if (itemTitle==null) messageView.setText(getString(R.string.buy_button_text)+" "+itemtype+" "+getString(R.string.for_text)+" "+(currency!=null&&"USD".equals(currency)?"$":"")+price);
		else messageView.setText(getString(R.string.buy_button_text)+" "+itemtype+" \""+itemTitle+"\" "+getString(R.string.for_text)+" "+(currency!=null&&"USD".equals(currency)?"$":"")+price);
	}

	
    /**
     * Saved state takes precedence over intent extras, and each source uses its own key names. A
     * key missing from the saved bundle reads as 0 or null rather than -1, which still fails the
     * checks that need a value above 0.
     */
    private boolean restoreState(Bundle b) {
    	
    	if (b!=null) {
        	tourId = b.getInt("com.torrora.googleplay.state_tid");
    		customTourId = b.getInt("com.torrora.googleplay.state_ctid");
    		tourStopId = b.getInt("com.torrora.googleplay.state_tsid");
    		itemTitle = b.getString("com.torrora.googleplay.state_title");
    		price = b.getDouble("com.torrora.googleplay.state_price");
    		currency = b.getString("com.torrora.googleplay.state_currency");
    		productId = b.getString("com.torrora.googleplay.state_prodid");
    		orderSent = b.getBoolean("com.torrora.googleplay.state_ordersent");
    	}
    	
    	else {
    		
    		Bundle b2 = getIntent().getExtras();
    		
    		if (b2!=null) {
    			
    			tourId = b2.containsKey("com.torrora.googleplay.tid")?b2.getInt("com.torrora.googleplay.tid"):-1;
    			customTourId = b2.containsKey("com.torrora.googleplay.ctid")?b2.getInt("com.torrora.googleplay.ctid"):-1;
    			tourStopId = b2.containsKey("com.torrora.googleplay.tsid")?b2.getInt("com.torrora.googleplay.tsid"):-1;
    			itemTitle = b2.containsKey("com.torrora.googleplay.title")?b2.getString("com.torrora.googleplay.title"):null;
    			price = b2.containsKey("com.torrora.googleplay.price")?b2.getDouble("com.torrora.googleplay.price"):-1;
    			currency = b2.containsKey("com.torrora.googleplay.currency")?b2.getString("com.torrora.googleplay.currency"):null;
    			productId = b2.containsKey("com.torrora.googleplay.productid")?b2.getString("com.torrora.googleplay.productid"):null;
    			orderSent = b2.containsKey("com.torrora.googleplay.ordersent")?b2.getBoolean("com.torrora.googleplay.ordersent"):false;
    		}
    	}
    	
    	// Needs at least one positive id and a positive price; tourId 7 with price 1.99 passes,
    	// while a missing price of -1 or 0.0 fails.
    	return (tourId>0||customTourId>0||tourStopId>0)&&price>0;
    }
    
    /**
     * showDialog calls this only the first time it sees an id; after that the cached dialog is
     * reused and only onPrepareDialog runs again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        
        switch (id) {
            case CANNOT_CONNECT_ID: {
                d=createErrorDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                break;
            }
            case BILLING_NOT_SUPPORTED_ID: { 
            	d=createErrorDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
            	break;
            }
            case PURCHASE_OK: 
            	d=createDialog(id);
            	break;
            case PURCHASE_CANCELED: {
            	d=createDialog(id);
            	break;
            }
            case PURCHASE_FAILED: {
                d=createDialog(id);
            	break;
            }
            // Unknown ids give null, so no dialog is shown.
            default: {
                d = null;
                break;
            }
        }
        return d; 
    } 

    /**
     * OK only closes the dialog, and "learn more" opens the localized help URL.
     */
    private Dialog createErrorDialog(int titleId, int messageId) {
    	Uri resolvedUri = Uri.parse(localizeUrl(getString(R.string.help_url)));
    	AlertDialog.Builder b=new AlertDialog.Builder(this);
    	b.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning)
        .setMessage(messageId)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, null)
        .setNegativeButton(R.string.learn_more, new OpenUriListener(this,resolvedUri));
    	return b.create();
    	
    }

    /**
     * Each branch shows its dialog here and returns it; its positive button sets the activity
     * result and finishes.
     */
    private Dialog createDialog(int id) {
    	
    	AlertDialog.Builder b=new AlertDialog.Builder(this);
    	b.setCancelable(true);
    	switch ( id ) {
	
	    	case PURCHASE_OK: {
	    		b.setIcon(R.drawable.ok);
	    		b.setTitle(R.string.purchase_completed_text);
	    		b.setMessage(R.string.purchase_success_message);
	    		b.setPositiveButton(getString(R.string.location_dialog_positive), new ResultOkListener(this));
	    		return b.show();
	    	}
	    	case PURCHASE_CANCELED: {
	    		b.setIcon(R.drawable.warning);
	    		b.setTitle(R.string.purchase_canceled_label);
	    		b.setMessage(R.string.purchase_canceled_text);
	    		b.setPositiveButton(getString(R.string.location_dialog_positive), new CancelResultListener(this));
	    		return b.show();
	    	}
	    	case PURCHASE_FAILED: {
	    		b.setIcon(R.drawable.warning);
	    		b.setTitle(R.string.purchase_failed_label);
	    		b.setMessage(R.string.purchase_failed_text);
	    		b.setPositiveButton(getString(R.string.location_dialog_positive), new FailResultListener(this));
	    		return b.show();
	    	}
	    	
    	}

    	// Ids other than the three outcome ids fall through to the framework default.
    	return super.onCreateDialog(id);

    }
    
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every show and makes every dialog, including the non-cancelable error dialogs,
        // closable by back or by an outside touch. Closing it that way skips the button listener,
        // so the activity stays open.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }
    
    
	@Override
	protected void onStart() {
	    super.onStart();
	    // Attach the purchase observer to the service.
	    PurchaseRelay.setObserver(purchaseObserver);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    // Detach the purchase observer from the service.
	    PurchaseRelay.clearObserver(purchaseObserver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only meaningful values are saved, and restoreState reads the missing ones as 0 or null.
		if (tourId>0) outState.putInt("com.torrora.googleplay.state_tid", tourId);
		if (customTourId>0) outState.putInt("com.torrora.googleplay.state_ctid", customTourId);
		if (tourStopId>0) outState.putInt("com.torrora.googleplay.state_tsid", tourStopId);
		if (itemTitle!=null) outState.putString("com.torrora.googleplay.state_title", itemTitle);
		if (price>-1) outState.putDouble("com.torrora.googleplay.state_price", price);
		if (currency!=null) outState.putString("com.torrora.googleplay.state_currency", currency);
		if (productId!=null) outState.putString("com.torrora.googleplay.state_prodid", productId);
		outState.putBoolean("com.torrora.googleplay.state_ordersent", orderSent);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	 helper.updateLoginMenu(this, menu);
    	 // Kept so that handleMenuItem can update the menu later.
    	 optionsMenu=menu;
   	 	 return super.onCreateOptionsMenu(menu);
    }
	    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	helper.updateLoginMenu(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId,MenuItem item) {
    	helper.handleMenuItem(this, optionsMenu, item);
    	return super.onMenuItemSelected(featureId, item);
    }
	   
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // billingService is null when onCreate stopped early on bad data or a login redirect.
	    if (billingService != null) billingService.unbind();
	}
	
    /**
     * Dialog ids for showDialog, also used by PurchaseObserverImpl to report outcomes.
     */
    static final int CANNOT_CONNECT_ID = 1;
    static final int BILLING_NOT_SUPPORTED_ID = 2;
    static final int PURCHASE_OK = 3;
    static final int PURCHASE_CANCELED = 4;
    static final int PURCHASE_FAILED = 5;
    
	
}
