/*
 * Displays one message type as a list. onCreateView inflates the common list layout. In
 * onActivityCreated the messages loaded from MessageManager are handed to a ZiXunListAdapter, and
 * the last entry is selected.
 */
package com.quarinia.dingding.ui.im.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.ui.im.adapter.ZiXunListAdapter;

import java.util.List;

public class MsgInfomationToastFragment extends ListFragment{

    private ZiXunListAdapter mAdpater = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ListFragment binds to the ListView with id android:id/list inside this layout.
		return inflater.inflate(R.layout.layout_msg_infomation_list_view_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdpater = new ZiXunListAdapter(getActivity());
		// message type 2: toast messages
		List<IMMessage> mMessageList = MessageManager.getInstance(getActivity()).getMessageListByType(2);
		mAdpater.setList(mMessageList);
		setListAdapter(mAdpater);
		// Selects the last entry, for example index 2 of 3 messages, or -1 when none were loaded.
		setSelection(mAdpater.getCount()-1);
	}

}
