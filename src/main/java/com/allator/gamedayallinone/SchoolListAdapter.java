/*
 * getView reads StaticData's image lists, mascot, icon and song-count arrays by the row's
 * position, so each of them must line up with the schools array given to the constructor. Rows are
 * recycled, so every call sets the image, the texts and the click listener afresh.
 */
package com.allator.gamedayallinone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allator.gamedayallinonefree.R;

/**
 * One row per school: its downloaded button image once StaticData has it, else its icon, with the
 * school's name and mascot. Tapping a row opens the school's songs.
 */
public class SchoolListAdapter extends ArrayAdapter<String> {

    /**
     * Refreshes the rows each time one of StaticData's image threads sends FINISHED_DOWNLOAD. The
     * home screen registers it while it exists.
     */
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-runs getView for the visible rows, so an image that finished downloading replaces
            // the icon.
            notifyDataSetChanged();
        }
    };

    public SchoolListAdapter(Context context, String[] schools) {
        super(context, R.layout.school_row, schools);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous school until each of its views is set below.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.school_row, parent, false);
        }
        StaticData data = StaticData.getInstance();
        ImageView image = row.findViewById(R.id.school_image);
        Drawable button = data.mDrawableList.get(position);
        if (button != null) {
            // The pressed image is added first because a StateListDrawable shows the first state
            // that matches; the empty state set matches any state, so the plain image is the
            // fallback.
            StateListDrawable states = new StateListDrawable();
            Drawable pressed = data.mOnDrawableList.get(position);
            if (pressed != null) {
                states.addState(new int[] {android.R.attr.state_pressed}, pressed);
            }
            states.addState(new int[] {}, button);
            image.setImageDrawable(states);
        }
        else {
            // With no downloaded image yet, the bundled icon at the same index is shown.
            image.setImageResource(StaticData.mIconResource[position]);
        }
        ((TextView) row.findViewById(R.id.school_name)).setText(getItem(position));
        ((TextView) row.findViewById(R.id.school_mascot)).setText(data.mSchoolMascots[position]);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SongActivity.class);
                // The school's name as shown in the list; SongActivity shows it as the title and
                // builds song URLs from it.
                intent.putExtra("filePath", getItem(position));
                intent.putExtra("position", position);
                intent.putExtra("NumSongs", StaticData.mSongNumArray[position]);
                getContext().startActivity(intent);
            }
        });
        return row;
    }
}
