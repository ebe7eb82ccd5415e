/*
 * Builds the connect page: it sets the toolbar title and its shadow copy, then fills the list with
 * one SMS row through RowSectionAdapter. Tapping a row opens SmsActivity with a page title.
 */
package com.pelrovel.hypnosisapp.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.hypnosisapp.viewer.RowSection;
import com.pelrovel.hypnosisapp.viewer.RowSectionAdapter;
import com.pelrovel.hypnosisapp.viewer.SmsActivity;
import com.pelrovel.superselfesteemapp.R;

import java.util.ArrayList;

/**
 * The connect tab: ways to tell a friend about the app.
 */
public class ConnectListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.connect_list_fragment, container, false);
		((TextView) view.findViewById(R.id.toolbar_title_text_view)).setText(R.string.title_connect_page);
		((TextView) view.findViewById(R.id.toolbar_title_shadow_text_view)).setText(R.string.title_connect_page);

		ArrayList<RowSection> sections = new ArrayList<RowSection>();
		// This is the only row, and the click handler never reads position, so any tap opens the
		// SMS page.
		sections.add(new RowSection("SMS", R.drawable.ic_sms, getString(R.string.connect_row_section_sms)));

		ListView listView = (ListView) view.findViewById(R.id.connect_list_fragment_list_view);
		// The adapter inflates rows through an Activity, so it gets the hosting one, which is
		// present while onCreateView runs.
		listView.setAdapter(new RowSectionAdapter(getActivity(), sections));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SmsActivity.class);
				intent.putExtra("TITLE_NAME", getString(R.string.connect_title_sms_page));
				startActivity(intent);
			}
		});
		return view;
	}
}
