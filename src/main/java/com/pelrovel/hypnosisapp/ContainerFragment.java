package com.pelrovel.hypnosisapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrovel.superselfesteemapp.R;

/**
 * One tab's stack of fragments, kept in the child fragment manager under each fragment's tag; the
 * root fragment stays at the bottom.
 */
public class ContainerFragment extends Fragment {
	/**
	 * Set only by newInstance and not saved, so it is null in a container that Android recreates.
	 */
	private Fragment mRootFragment;

	public static ContainerFragment newInstance(Fragment root) {
		ContainerFragment container = new ContainerFragment();
		container.mRootFragment = root;
		return container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start: after recreation the child fragment manager restores the stack
		// itself, and mRootFragment is null by then.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
					.add(R.id.listen_container_fragment_main_layout, mRootFragment, "root")
					.commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listen_container_fragment, container, false);
	}

	public void addFragment(Fragment fragment, String tag) {
		addFragment(fragment, tag, null);
	}

	/**
	 * Puts the fragment on top of the stack; name is the back-stack entry that pop(String)
	 * returns to.
	 */
	public void addFragment(Fragment fragment, String tag, String name) {
		// The replaced fragment is kept in the back-stack entry, so popping shows it again.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.listen_container_fragment_main_layout, fragment, tag)
				.addToBackStack(name)
				.commit();
	}

	public void pop() {
		getChildFragmentManager().popBackStack();
	}

	public void pop(String name) {
		// Flags 0 pop the entries above the named one and leave that entry on top.
		getChildFragmentManager().popBackStack(name, 0);
	}

	public int getFragmentCount() {
		// The root has no back-stack entry, hence the +1. For example, root plus two added
		// fragments gives 3.
		return getChildFragmentManager().getBackStackEntryCount() + 1;
	}
}
