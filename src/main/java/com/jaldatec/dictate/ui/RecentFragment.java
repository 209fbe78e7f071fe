/*
 * Shows the notes stored by DatabaseHelper as a searchable list and lets the user open, rename or
 * delete them. onCreateView loads the notes and builds three parallel lists: row labels, full
 * texts and data models. It also builds shownItem, the list the adapter draws, and handlers turn
 * an adapter position into a shared index with index() before touching the parallel lists. A tap
 * asks for confirmation, saves the note to shared preferences and starts MainText. A long press
 * highlights the card and opens an action mode for rename or delete, and a swipe also deletes. A
 * deleted row disappears at once but leaves the database only after the user confirms, and goes
 * back into the list otherwise.
 */
package com.jaldatec.dictate.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jaldatec.dictate.DatabaseHelper;
import com.jaldatec.dictate.MainText;
import com.jaldatec.dictate.R;
import com.jaldatec.dictate.RecentAdapter;
import com.jaldatec.dictate.RecentItem;
import com.jaldatec.dictate.UserDataModel;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//this fragment uses adapters to populate its views
public class RecentFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Always a RecentAdapter; it is cast wherever its click listeners or filterList are needed.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Used for rename and delete; the notes themselves are loaded through a second helper inside
     * onCreateView.
     */
    DatabaseHelper db;
    /**
     * The stored notes, reversed in onCreateView to line up with recentItem; an entry leaves this
     * list only when a delete is confirmed with Yes.
     */
    List<UserDataModel> userDataModelList;
    EditText search;
    /**
     * One row label per note: its name if it has one, else a short preview, paired with its date
     * or Today.
     */
    ArrayList<RecentItem> recentItem;
    /**
     * Full note texts kept at the same indexes as recentItem; only a confirmed delete changes it.
     */
    ArrayList<RecentItem> fullRecentItem;
    // The rows on screen: all of recentItem, or the part of it that the search keeps
    ArrayList<RecentItem> shownItem;
    /**
     * Adapter position of the long-pressed row; -1 means no row is chosen, and the action menu
     * then does nothing but close.
     */
    int longPressPosition = -1;
    /**
     * Status bar color saved when the action mode starts, put back when the mode ends or the
     * fragment stops.
     */
    private int statusBarColor;
    /**
     * One dialog reused for every tap, kept in a field so onResume can close it after MainText
     * returns.
     */
    Dialog dialog_start;
    LinearLayout ln;
    /**
     * Non-null while the long-press action mode is on screen, so a second long press does not
     * start another one.
     */
    ActionMode actionMode;
    /**
     * The highlighted card, reset to the normal background when the action mode ends.
     */
    CardView selectedCardView;

    //any views that are needed inside onLongCLickListener need to be final
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent, container, false);
        dialog_start = new Dialog(getActivity());
        // Loads all stored notes each time the view is built.
        final DatabaseHelper dbhelp = new DatabaseHelper(getContext());
        userDataModelList = dbhelp.getData();
        search = rootView.findViewById(R.id.recent_search);
        recyclerView = rootView.findViewById(R.id.recent_recycler_view);
        ln = rootView.findViewById(R.id.linear_layout_recent);
        db = new DatabaseHelper(getContext());
        recentItem = new ArrayList<>();
        fullRecentItem = new ArrayList<>();
        if (!userDataModelList.isEmpty()) {
            for (int i = 0; i < userDataModelList.size(); i++) {
                UserDataModel usm = userDataModelList.get(i);
                // Today's date in the same dd-MMM-yyyy pattern and default locale; a note whose
                // stored date_time string equals it is labelled Today.
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String formattedDate = df.format(c);
                String text_preview = usm.full_text;
                // Previews keep the first 31 characters: a 40-character text becomes characters 0
                // to 30 followed by ..., and text of 30 characters or fewer is kept whole.
                if (text_preview.length() > 30) {
                    text_preview = text_preview.substring(0, 31) + "...";
                }
                String date_time = usm.date_time;
                if (date_time.equals(formattedDate)) {
                    date_time = "Today";
                }
                // Real line breaks become spaces and the two-character sequence backslash-n is
                // dropped, so the preview stays on one line.
                text_preview = text_preview.replace("\n", " ");
                text_preview = text_preview.replace("\\n", "");
                // A named note shows its name instead of the text preview.
                if (usm.name != null) {
                    recentItem.add(new RecentItem(usm.name, date_time));
                } else {
                    recentItem.add(new RecentItem(text_preview, date_time));
                }
                // Keeps the full text for each row, with line breaks turned into spaces, at the
                // same index as its row in recentItem.
                fullRecentItem.add(new RecentItem(usm.full_text.replace("\n", " "), date_time));
            }
        }
        // All three lists are reversed together so that one index points at the same entry in
        // recentItem, fullRecentItem and userDataModelList. Any later insert or remove on one list
        // must be matched on the others at the same index. An adapter position indexes shownItem;
        // index() turns it into that index.
        Collections.reverse(recentItem);
        Collections.reverse(fullRecentItem);
        Collections.reverse(userDataModelList);
        layoutManager = new LinearLayoutManager(getContext());
        // A separate copy, so a search can replace it while recentItem keeps every row.
        shownItem = new ArrayList<>(recentItem);
        adapter = new RecentAdapter(shownItem);
        //add a layout animation to the recyclerview
        layoutAnimation(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Attaches the swipe-to-delete behaviour defined in the simpleCallback field.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        ((RecentAdapter) adapter).setOnItemClickListener(new RecentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position goes through index() because a search may have shortened the shown
                // list, so positions and list indexes can differ.
                final UserDataModel usm = userDataModelList.get(index(position));
                // Each tap replaces the shared dialog's content view, so the buttons and listeners
                // found below belong to this tap's note.
                View dialog_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_recent, null);
                dialog_start.setContentView(dialog_view);
                final Button button = dialog_start.findViewById(R.id.dialog_recent_yes);
                Button button2 = dialog_start.findViewById(R.id.dialog_recent_no);
                final LinearLayout progress = dialog_start.findViewById(R.id.dialog_recent_progressBar);
                final LinearLayout buttons = dialog_start.findViewById(R.id.dialog_recent_buttons);
                final TextView t = dialog_start.findViewById(R.id.dialog_recent_textView);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Swaps the buttons and message for the progress view while MainText
                        // starts; onResume closes the dialog when the user comes back.
                        buttons.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);
                        t.setVisibility(View.GONE);
                        // Stores the chosen note's text, starting index, ID and date under these
                        // keys before MainText starts; apply writes to disk in the background, but
                        // the new values can be read at once.
                        SharedPreferences prefs = getActivity().getSharedPreferences
                                ("Sharedprefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("MainText", usm.full_text);
                        editor.putInt("StartingIndex", usm.startingIndex);
                        editor.putInt("ID", usm.ID);
                        editor.putString("Date_Time", usm.date_time);
                        editor.apply();
                        Intent intent = new Intent(getActivity(), MainText.class);
                        intent.putExtra("com.jaldatec.Dictate.MAINTEXT_FROM_RECENT", usm.ID);
                        startActivity(intent);
                    }
                });
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_start.dismiss();
                    }
                });
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                dialog_start.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_start.show();
            }
        });
        //create action mode callback for long press
        final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.recent_options, menu);
                // getStatusBarColor and setStatusBarColor exist only from Lollipop on, so older
                // versions keep their status bar color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    statusBarColor = getActivity().getWindow().getStatusBarColor();
                    getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_splash));
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete_recent:
                        if (longPressPosition != -1) { // if long press position != -1, then we're deleting one item
                            int position = longPressPosition;
                            deleteItem(position);
                        }
                        // The position is cleared and the mode finished whatever was chosen;
                        // finish runs onDestroyActionMode, which removes the highlight.
                        longPressPosition = -1;
                        mode.finish();
                        return true;
                    case R.id.rename_recent:
                        if (longPressPosition != -1) {
                            int position = longPressPosition;
                            rename(position);
                        }
                        longPressPosition = -1;
                        mode.finish();
                        return true;
                }
                // Any other menu id is not handled here.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, whether by a menu choice, the close control or
                // onStop. It undoes the highlight and status bar color set when the mode began.
                // selectedCardView is set before the mode is ever started.
                actionMode = null;
                longPressPosition = -1;
                selectedCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.recent_element_background));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getActivity().getWindow().setStatusBarColor(statusBarColor);
                }
            }
        };
        //on item long click, highlight the item and start the action mode
        ((RecentAdapter) adapter).setOnItemLongClickListener(new RecentAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, CardView cardView) {
                //change color of selected card view, and clear the one a previous long press chose
                if (selectedCardView != null) {
                    selectedCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.recent_element_background));
                }
                selectedCardView = cardView;
                selectedCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.recent_long_press));
                // Stored as an adapter position; deleteItem and rename turn it into a list index
                // with index() when a menu item is chosen.
                longPressPosition = position;
                UserDataModel usm = userDataModelList.get(index(position));
                // A long press while the mode is already open only moves the highlight and the
                // stored position.
                if (actionMode == null) {
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                }
                Dialog dialog = new Dialog(getActivity());
                View dialog_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_recent, null);
                dialog.setContentView(dialog_view);
                float screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                Button button1 = dialog.findViewById(R.id.dialog_recent_yes);
                final Button button2 = dialog.findViewById(R.id.dialog_recent_no);
                TextView textview = dialog.findViewById(R.id.dialog_recent_textView);
                LinearLayout buttons = dialog.findViewById(R.id.dialog_recent_buttons);
                buttons.setVisibility(View.GONE);
                textview.setMaxHeight((int) (screenHeight * 0.7));
                textview.setMovementMethod(new ScrollingMovementMethod());
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                try {
                    System.out.print(R.color.recent_progress);
                    String text = usm.full_text;
                    String formattedString = "<font color=#808080>" + text.substring(0, usm.startingIndex) + "</font> <font color=" + String.format("#%06X", getActivity().getResources().getColor(R.color.recent_progress) & 0xFFFFFF) + ">" + text.substring(usm.startingIndex) + "</font>";
                    String html = formattedString.replace("\\n", "");
                    textview.setText(Html.fromHtml(html));
                } catch (Exception unused) {
                    String text = usm.full_text.replace("\\n", "\n");
                    textview.setText(text);
                }
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters again on every edit; an empty box keeps every row, because every string
                // contains the empty string.
                filter(s.toString());
            }
        });
        //hide search and list and show the empty layout if there is no data in the database
        if (userDataModelList.isEmpty()) {
            search.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            ln.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    //adds a layout animation to a recyclerview
    private void layoutAnimation(RecyclerView recyclerView) {
        // scheduleLayoutAnimation makes the rows animate in on the next layout pass, which follows
        // once the adapter is set.
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_recyler_view_anim);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.scheduleLayoutAnimation();
    }

    //searches local array of items
    private void filter(String text) {
        ArrayList<RecentItem> filteredList = new ArrayList<>();
        // Each row is compared by lower-casing both sides, against its label text first and then
        // its date text. Typing today keeps the rows whose date became Today, and matches keep
        // their recentItem order.
        for (RecentItem item : recentItem) {
            if (item.get_full_text().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            } else if (item.get_date_and_time().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        // shownItem is replaced along with the adapter's list so that index() reads the same rows
        // the user sees.
        shownItem = filteredList;
        ((RecentAdapter) adapter).filterList(filteredList);
    }

    // the index in recentItem, fullRecentItem and userDataModelList of the row at this position
    private int index(int position) {
        // Looks up the shown row object in recentItem with indexOf, which compares with equals;
        // with no search typed, both lists hold the same rows in the same order, so position 2
        // gives index 2.
        return recentItem.indexOf(shownItem.get(position));
    }

    //this renames the item
    private void rename(final int pos) {
        // Reuses the dialog_recent layout, turning it into a rename prompt by showing its edit
        // text.
        final Dialog dialog_rename = new Dialog(getActivity());
        View dialog_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_recent, null);
        dialog_rename.setContentView(dialog_view);
        Button button1 = dialog_rename.findViewById(R.id.dialog_recent_yes);
        Button button2 = dialog_rename.findViewById(R.id.dialog_recent_no);
        TextView textView = dialog_rename.findViewById(R.id.dialog_recent_textView);
        final EditText editext = dialog_rename.findViewById(R.id.dialog_recent_edittext);
        textView.setText("Rename");
        editext.setVisibility(View.VISIBLE);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name changes nothing and leaves the dialog open.
                if (editext.getText().toString().length() > 0) {
                    // The note's stored text, not the shown name, is what db.rename is given to
                    // find the row.
                    int i = index(pos);
                    String text = userDataModelList.get(i).full_text;
                    // The new row keeps the old date. recentItem and shownItem are separate lists,
                    // so both are set, and only the shown position is redrawn.
                    RecentItem item = recentItem.get(i);
                    RecentItem newItem = new RecentItem(editext.getText().toString(), item.get_date_and_time());
                    recentItem.set(i, newItem);
                    shownItem.set(pos, newItem);
                    adapter.notifyItemChanged(pos);
                    Log.w("TAG", text);
                    // db.rename returns whether the stored note was updated, and the Snackbar
                    // reports that result.
                    Boolean checkupdateData = db.rename(text, editext.getText().toString());
                    if (checkupdateData == true) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Saved", Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Could not rename", Snackbar.LENGTH_SHORT).show();
                    }
                    dialog_rename.dismiss();
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_rename.dismiss();
            }
        });
        dialog_rename.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_rename.show();
    }

    //removes the item from the list and deletes it from the database after confirmation
    private void deleteItem(final int position) {
        // The index must be found before the removals below, because index() reads the row out of
        // shownItem at this position.
        final int i = index(position);
        final RecentItem deletedItem = recentItem.get(i);
        // The row leaves recentItem and the screen at once. userDataModelList and fullRecentItem
        // keep their entry until Yes, so meanwhile they are one entry longer than recentItem.
        recentItem.remove(i);
        shownItem.remove(position);
        adapter.notifyItemRemoved(position);
        final Dialog dialog = new Dialog(getActivity());
        View dialog_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_recent, null);
        dialog.setContentView(dialog_view);
        final Button button1 = dialog.findViewById(R.id.dialog_recent_yes);
        Button button2 = dialog.findViewById(R.id.dialog_recent_no);
        final TextView t = dialog.findViewById(R.id.dialog_recent_textView);
        t.setText("Are you sure you want to delete this? This process cannot be undone");
        // Only Yes or No closes it, so the lists stay in step with what is shown.
        dialog.setCancelable(false);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keep the backing lists in step with the displayed list
                int ID = userDataModelList.remove(i).ID;
                fullRecentItem.remove(i);
                db.deleteData(ID);
                dialog.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No puts the row back at the same index and position, so the lists match again
                // and a swiped-away view slides back.
                recentItem.add(i, deletedItem);
                shownItem.add(position, deletedItem);
                adapter.notifyItemInserted(position);
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    //allows us to swipe items left or right to delete them
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback
            (0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        // The drag flags are 0, so rows can only be swiped left or right, never dragged to a new
        // place.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Either direction deletes; the adapter position refers to shownItem, just as a click
            // position does.
            int position = viewHolder.getAdapterPosition();
            deleteItem(position);
        }

        //adds a background color and icon to swiped item
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Paints a red background and a white-tinted delete icon behind the row as it moves;
            // super then moves the row itself by dX.
            new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    .addBackgroundColor(ContextCompat.getColor(getContext(), R.color.deleteRed))
                    .addActionIcon(R.drawable.ic_delete)
                    .setActionIconTint(ContextCompat.getColor(getContext(), R.color.white))
                    .create()
                    .decorate();
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    //quit the action mode
    @Override
    public void onStop() {
        // Ends an open action mode when the fragment stops, clearing the highlight and putting
        // back the saved status bar color.
        super.onStop();
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            longPressPosition = -1;
            selectedCardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.recent_element_background));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(statusBarColor);
            }
        }
    }

    @Override
    public void onResume() {
        //dismiss the start dialog when returning to this fragment
        dialog_start.dismiss();
        super.onResume();

    }
}
