package com.baidu.mapapi.search.sug;

// Stands in for the Baidu search SDK interface of this name.
public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
