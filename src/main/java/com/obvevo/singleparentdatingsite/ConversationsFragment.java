/*
 * Lists the user's conversations from the local database and opens ConversationActivity for the
 * partner in a tapped row. onResume reloads the list each time the fragment comes back, so changes
 * made elsewhere show up. The click listener set in onCreateView reads the conversations field,
 * which onResume replaces, so a row's position matches the list the adapter was built from.
 */
package com.obvevo.singleparentdatingsite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ConversationsFragment extends Fragment {

    ListView listView;
    List<Conversation> conversations = new ArrayList<Conversation>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the latest-profiles layout, which provides the listView.
        View view = inflater.inflate(R.layout.fragment_latest_profiles, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ConversationActivity.class);
                intent.putExtra("talking_to", conversations.get(position).talking_with);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        conversations = new DatabaseHelper(getActivity()).getConversations();
        List<String> rows = new ArrayList<String>();
        for (Conversation conversation : conversations) {
            // For example, talking_with "sam" with is_seen "0" shows "sam (new)", and any other
            // is_seen shows just "sam".
            rows.add(conversation.talking_with + (conversation.is_seen.equals("0") ? " (new)" : ""));
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
