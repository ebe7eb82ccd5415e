/*
 * Builds the support page: it sets the toolbar title and its shadow copy and shows a single
 * feedback row through RowSectionAdapter. Tapping the row opens EmailActiity with its form preset
 * through extras.
 */
package com.pelrovel.hypnosisapp.support;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovel.hypnosisapp.viewer.EmailActiity;
import com.pelrovel.hypnosisapp.viewer.RowSection;
import com.pelrovel.hypnosisapp.viewer.RowSectionAdapter;
import com.pelrovel.superselfesteemapp.R;

import java.util.ArrayList;

/**
 * The support tab: feedback to the Hypnosis team.
 */
public class SupportListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.support_list_fragment, container, false);
		((TextView) view.findViewById(R.id.toolbar_title_text_view)).setText(R.string.title_support_page);
		((TextView) view.findViewById(R.id.toolbar_title_shadow_text_view)).setText(R.string.title_support_page);

		ArrayList<RowSection> sections = new ArrayList<RowSection>();
		// This is the only row, and the click handler ignores position, so any tap opens the
		// feedback form.
		sections.add(new RowSection("Send feedback", R.drawable.ic_speech_bubble,
				getString(R.string.support_row_section_send_feedback)));

		ListView listView = (ListView) view.findViewById(R.id.support_list_fragment_list_view);
		listView.setAdapter(new RowSectionAdapter(getActivity(), sections));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// EmailActiity reads TITLE_NAME for its toolbar and each EMAIL_ extra for one
				// field of its form.
				Intent intent = new Intent(getActivity(), EmailActiity.class);
				intent.putExtra("TITLE_NAME", getString(R.string.support_title_feedback_page));
				intent.putExtra("EMAIL_TO", "support@feedback.example");
				// false disables the recipient field, so the fixed address cannot be edited. The
				// subject below stays editable, and the body starts empty.
				intent.putExtra("EMAIL_TO_ACTIVE", false);
				// The subject is prefilled with the same text as the page title.
				intent.putExtra("EMAIL_SUBJECT", getString(R.string.support_title_feedback_page));
				intent.putExtra("EMAIL_SUBJECT_ACTIVE", true);
				intent.putExtra("EMAIL_DESCRIPTION", "");
				startActivity(intent);
			}
		});
		return view;
	}
}
