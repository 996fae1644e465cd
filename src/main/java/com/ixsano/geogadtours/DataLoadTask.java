package com.ixsano.geogadtours;

import java.util.ArrayList;

/**
 * Background task that loads the business page's data from the content page service and hands
 * the JSON text back to the page.
 */
class DataLoadTask extends BackgroundTask {
	final BizPage page;

	DataLoadTask(BizPage page) {
		this.page = page;
	}

	/**
	 * Returns the response body, or null if the request failed.
	 */
	public String loadBizPage(Void... nothing) {
		ArrayList params = page.util.getCommonParams(page);
		params = page.addBizPageIdParam(params);
		String url = new IxsanoConstants().string2FromJNI("getContentPageInfoURL");
		return page.util.postToUrl(url, page.util.buildQueryString(params));
	}

	/**
	 * "Problem" or "InputProblem", in any case, show the network error. Anything else is stored
	 * and shown; populateViews treats null as a network error.
	 */
	public void showBizPage(String result) {
		if ((result != null) && (result.equalsIgnoreCase("Problem") || result.equalsIgnoreCase("InputProblem"))) {
			page.showNetworkError();
			page.finish();
		} else {
			page.infoIxsano = result;
			page.populateViews();
		}
	}

	@Override
	public Object doInBackground(Object... params) {
		return loadBizPage((Void[]) params);
	}

	@Override
	public void onPostExecute(Object result) {
		showBizPage((String) result);
	}
}
