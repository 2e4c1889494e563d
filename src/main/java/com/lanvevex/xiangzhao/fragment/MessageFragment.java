/*
 * Messages tab. It shows one row per chat conversation, titled with that conversation's title, and
 * opens the matching conversation when a row is tapped. refreshList rebuilds the conversation list
 * and the adapter's strings together, so a row's position always indexes the same conversation.
 * The rebuild runs on resume, when the tab is shown again and after a tap.
 */
package com.lanvevex.xiangzhao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevex.xiangzhao.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息标签页：列出聊天会话，点击一行重新打开该会话
 */
public class MessageFragment extends Fragment {
    private ListView messageListView;
    private ArrayAdapter<String> messageListAdapter;
    /**
     * Replaced on every refresh; position n of the list view maps to element n here.
     */
    private List<Conversation> conversationList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, null);
        TextView tvBarTitle = (TextView) view.findViewById(R.id.tv_title_bar_text);
        tvBarTitle.setText("消息");
        messageListView = (ListView) view.findViewById(R.id.message_list);
        // Shown in place of the list while the adapter holds no rows.
        messageListView.setEmptyView(view.findViewById(R.id.message_empty));
        messageListAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        messageListView.setAdapter(messageListAdapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversationList.get(position);
                RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                        conversation.getTargetId(), conversation.getConversationTitle());
                refreshList();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Fragments that are hidden and shown do not get onResume, so the list is refreshed
            // here as well.
            refreshList();
        }
    }

    private void refreshList() {
        conversationList = RongIM.getInstance().getConversationList();
        // clear and add each notify the list view, so it redraws with the new titles.
        messageListAdapter.clear();
        for (Conversation conversation : conversationList) {
            messageListAdapter.add(conversation.getConversationTitle());
        }
    }
}
