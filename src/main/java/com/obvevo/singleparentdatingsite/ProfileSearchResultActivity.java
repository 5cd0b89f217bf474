/*
 * Lists profile search results for a parameter map passed in the "search_map" intent extra.
 * onCreate binds a list with a show-more footer and an adapter over resultProfileList, then runs
 * the first APIHelper.profileSearch. Each footer click repeats that call with the same map, list
 * and adapter. Without extras, nothing is set up and the screen stays empty.
 */
package com.obvevo.singleparentdatingsite;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileSearchResultActivity extends ActionBarActivity {

	ListView listView;

	List<ResultProfile> resultProfileList = new ArrayList<ResultProfile>();

	ResultProfileAdapter resultProfileAdapter;

	HashMap<String, String> map;

	Button showMoreButton;

	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_search_result);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// The caller must put a HashMap of strings under "search_map", since this cast cannot
			// check the map's contents.
			map = (HashMap<String, String>) extras.getSerializable("search_map");

			progressBar = (ProgressBar) findViewById(R.id.progressBar);

			listView = (ListView) findViewById(R.id.listView);

			showMoreButton = new Button(this);
			showMoreButton.setText(getString(R.string.show_more));
			showMoreButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					APIHelper.profileSearch(ProfileSearchResultActivity.this,
							progressBar, map, listView, resultProfileAdapter,
							resultProfileList, showMoreButton);
				}
			});
			// The footer is added before setAdapter, as older ListView versions require.
			listView.addFooterView(showMoreButton);

			resultProfileAdapter = new ResultProfileAdapter(this,
					resultProfileList);

			listView.setAdapter(resultProfileAdapter);

			progressBar.setVisibility(View.VISIBLE);
			// Unlike the fragment's first search, this one also passes the footer button.
			APIHelper.profileSearch(this, progressBar, map, listView,
					resultProfileAdapter, resultProfileList, showMoreButton);
		}
	}
}
