/*
 * Builds the inbox screen. It hooks the fragment's own toolbar to the activity's drawer, clears
 * the unread counter and the launcher badge, and fills a two-line ListView from
 * getAllMessagesToShow. A tap passes the tapped Message to MainActivity inside a
 * MessageDetailFragment. A long tap opens a confirm dialog that deletes the message from the
 * database and then from the adapter, so the list matches the store without a reload. The adapter
 * and DatabaseActions are kept in fields because the dialog callback needs both.
 */
package org.renralor.android.g4partner.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.Message;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

/**
 * The message inbox, newest first. Opening it marks every message read; a tap shows one message,
 * a long tap offers to delete it.
 */
public class PushMessageListFragment extends BaseFragment {

    private DatabaseActions databaseActions;
    private ArrayAdapter<Message> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_messages, container, false);

        // The toolbar belongs to this fragment's layout. It is therefore installed as the action
        // bar on each creation, and the drawer toggle is rebuilt against it. syncState then
        // matches the toggle icon to the drawer's current state.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.messages_title);
        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The stored count and the launcher badge are both cleared as soon as the inbox is
        // created, before the list is read.
        new PrefsSaveUtil(getActivity()).resetMessages();
        ShortcutBadger.with(getActivity().getApplicationContext()).remove();

        databaseActions = new DatabaseActions(getActivity().getApplicationContext());
        // The database list is copied into a new ArrayList so that adapter.remove in askDelete
        // changes a list this adapter owns, whatever kind of list the database returns.
        adapter = new ArrayAdapter<Message>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1,
                new ArrayList<>(databaseActions.getAllMessagesToShow())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row and puts the item's toString into
                // text1. The next line overwrites that with the subject.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getSubject());
                TextView tvText = (TextView) row.findViewById(android.R.id.text2);
                // The body is cut to two lines with an ellipsis at the end, so a long message does
                // not grow its row.
                tvText.setMaxLines(2);
                tvText.setEllipsize(TextUtils.TruncateAt.END);
                tvText.setText(getItem(position).getMsg());
                return row;
            }
        };

        ListView lvMessages = (ListView) view.findViewById(R.id.lvMessages);
        // The empty view replaces the list whenever the adapter has no rows, including after the
        // last message is deleted.
        lvMessages.setEmptyView(view.findViewById(R.id.tvNoMessages));
        lvMessages.setAdapter(adapter);
        lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                ((MainActivity) getActivity()).replaceFragment(MessageDetailFragment.newInstance(adapter.getItem(position)));
            }
        });
        lvMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                askDelete(adapter.getItem(position));
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                return true;
            }
        });
        return view;
    }

    private void askDelete(final Message message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(message.getSubject())
                .setMessage(R.string.messages_delete_question)
                .setPositiveButton(R.string.messages_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database delete comes first. adapter.remove then matches the message
                        // by equals and refreshes the list itself.
                        databaseActions.deleteMessage(message);
                        adapter.remove(message);
                    }
                })
                .setNegativeButton(R.string.search_cancel, null)
                .show();
    }
}
