/*
 * Opens the deal whose id is the clicked view's string tag and reports the click. A positive id
 * launches Deal; zero or a negative id goes to the Error activity instead.
 */
package com.ixsano.geogadtours;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Listener for click event when a deal on a businesses is clicked
 */
class DealClickListener2 implements OnClickListener{
	final BizPage page;

	DealClickListener2(BizPage activity) {
		this.page = activity;
	}

	@Override
	public void onClick(View arg0) {
		String dealid = (String)arg0.getTag();
		int idVal = 0;
		try{
			 // A tag that is not a base-10 integer ends the click with no action. A null tag also
			 // ends here, because parseInt throws NumberFormatException for null.
			 idVal = Integer.parseInt(dealid, 10);
		}catch(NumberFormatException nfe){
			 return;
		}
		if(idVal > 0){
			Deal.launch(page, idVal, this.page.bizPageId, this.page.clickedAdId, this.page.campId, this.page.trackingCode, this.page.infoIxsano);
			
			// The report label carries the id; for example, deal 42 is reported as
			// "BizPage:Deal42".
			this.page.util.reportAdClick(page, "BizPage:Deal"+ idVal, -1, -1, -1, -1, this.page.bizPageId, this.page.clickedAdId, this.page.campId, this.page.trackingCode);
			
		}else{
			// Report an invalid deal id
			this.page.util.goToActivity(page, "com.ixsano.geogadtours.Error");
		}
		
	}
}
