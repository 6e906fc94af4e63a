// Stands in for the Baidu search SDK class of this name, over the stand-in place table: up to
// MAX_RESULTS places of the city whose name or address holds the keyword, delivered to the
// listener on the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiTable;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
	private static final int MAX_RESULTS = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;
	private boolean destroyed;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(final SuggestionSearchOption option) {
		if (destroyed || option.keyword == null || option.keyword.trim().length() == 0) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
				for (PoiTable.Place place : PoiTable.containing(option.city, option.keyword.trim())) {
					if (found.size() < MAX_RESULTS) {
						SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
						info.key = place.name;
						info.city = place.city;
						info.district = place.district;
						found.add(info);
					}
				}
				if (listener != null) {
					listener.onGetSuggestionResult(new SuggestionResult(found));
				}
			}
		});
		return true;
	}

	/** No result is delivered after this. */
	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
