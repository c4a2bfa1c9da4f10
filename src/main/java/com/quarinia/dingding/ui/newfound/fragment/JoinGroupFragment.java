/*
 * Shows the groups the user has joined and opens a group chat when one is tapped. localOnCreate
 * looks up the list, creates the adapter, wires the click listener, attaches the adapter and sends
 * the first GET_JOIN_GROUP_LIST request. onSuccess then replaces the adapter contents with the
 * returned list. When the chat screen finishes with RESULT_OK, the same request is sent again to
 * refresh the list.
 */
package com.quarinia.dingding.ui.newfound.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.dao.group.SearchGroupInfo;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.chatgroup.ChatingGroupActivity;
import com.quarinia.dingding.ui.chatgroup.adapter.GroupAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinGroupFragment extends BaseFragment implements IRequestCallback {

    private static final String TAG = "JoinGroupFragment";

    private ListView mJoinGroupLv;

    private GroupAdapter mGroupAdapter;

    @Override
    protected void localOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_near_guy_fragment);
        findViewByIds();
        initData();
        setListeners();
        // mJoinGroupLv and mGroupAdapter are only non-null after findViewByIds and initData, so
        // those calls must come first.
        mJoinGroupLv.setAdapter(mGroupAdapter);
        getDataFromServers(TaskMethod.GET_JOIN_GROUP_LIST);
    }

    protected void findViewByIds() {
        mJoinGroupLv = (ListView) findViewById(R.id.nearLv);
    }

    protected void initData() {
        setTitle(R.string.my_join_group);
        setLeft("");
        mGroupAdapter = new GroupAdapter(getContext());
    }

    protected void setListeners() {
        mJoinGroupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is read back from the adapter and sent to the chat screen as a
                // serializable extra under the key "groupInfo".
                GroupInfo groupInfo = (GroupInfo) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("groupInfo", groupInfo);
                Intent intent = new Intent(getActivity(), ChatingGroupActivity.class);
                intent.putExtras(bundle);
                // The request code 89 must match the check in onActivityResult, or finishing the
                // chat will not refresh the list.
                startActivityForResult(intent, 89);
            }
        });
    }


    @Override
    protected boolean onBackPressed() {
        return false;
    }

    protected void getDataFromServers(TaskMethod method) {
        JSONObject jsonObject = new JSONObject();
        switch (method) {
            case GET_JOIN_GROUP_LIST:
                try {
                    // Only GET_JOIN_GROUP_LIST adds paging fields; any other method would send an
                    // empty JSON object. Page and page size come from fixed constants, so every
                    // call fetches the same page.
                    jsonObject.put("pagesize", HttpConstants.PAGE_SIZE);
                    jsonObject.put("page", HttpConstants.PAGE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Passing this as the callback routes the response to onSuccess or onError.
        method.newRequest(null, getContext(), this, jsonObject).execute();
    }

    @Override
    public void onPreExe(TaskMethod method) {

    }

    @Override
    public void onSuccess(TaskMethod method, Object result) {
        if (result != null) {
            switch (method) {
                case GET_JOIN_GROUP_LIST: {
                    // Clearing first makes a refresh replace the rows instead of appending
                    // duplicates. A null result skips this, so the old rows stay.
                    mGroupAdapter.clear();
                    SearchGroupInfo searchGroupInfo = (SearchGroupInfo) result;
                    mGroupAdapter.addItem(searchGroupInfo.getList());
                    break;
                }
            }
        }
    }

    @Override
    public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold, so a cancelled chat screen or another request code leaves the
        // list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 89) {
            getDataFromServers(TaskMethod.GET_JOIN_GROUP_LIST);
        }
    }
}
