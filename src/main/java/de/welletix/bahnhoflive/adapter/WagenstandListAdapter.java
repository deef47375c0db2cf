/*
 * Backs a list view with one row per train formation and rebuilds all three texts of a row from
 * its formation on every getView call, so recycled rows never keep old content. The constructor
 * swaps a null list for an empty one, so getCount and getItem always have a list to read, and
 * otherwise it keeps the very list it was given.
 */
package de.welletix.bahnhoflive.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.wagenstand.models.Wagenstand;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of train formations, in the list's order: the trains with their destinations, time and
 * platform, and the waggons with their sections.
 */
public class WagenstandListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Wagenstand> formations;

    /**
     * The raw list's elements are read as Wagenstand, so any other element type only fails when
     * its row is built.
     */
    public WagenstandListAdapter(Context context, ArrayList formations) {
        this.context = context;
        this.formations = formations == null ? new ArrayList<Wagenstand>() : formations;
    }

    @Override
    public int getCount() {
        return formations.size();
    }

    @Override
    public Wagenstand getItem(int position) {
        return formations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow the list order and do not stay with a formation
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, which works because every text in it is set again
        // below.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_wagenstand, parent, false);
        Wagenstand formation = getItem(position);
        List<String> trains = new ArrayList<>();
        // The train numbers' count bounds the loop, and types and destinations are read at the
        // same index, so they need at least as many entries; two trains give two lines such as
        // "ICE 123 nach X".
        for (int i = 0; i < formation.getTrainNumbers().size(); i++) {
            trains.add(formation.getTrainTypes().get(i) + " " + formation.getTrainNumbers().get(i) + " nach " + formation.getDestinations().get(i));
        }
        ((TextView) row.findViewById(R.id.wagenstand_trains)).setText(TextUtils.join("\n", trains));
        ((TextView) row.findViewById(R.id.wagenstand_timePlatform)).setText(
                Wagenstand.getFormattedStringFromParameters(formation.getTime(), formation.getPlatform(), null));
        List<String> waggons = new ArrayList<>();
        for (Wagenstand.Waggon waggon : formation.getWaggons()) {
            // Each waggon becomes one line of number, type and its sections in brackets.
            waggons.add(waggon.getNumber() + " " + waggon.getType() + " (Abschnitt " + waggon.getSections() + ")");
        }
        ((TextView) row.findViewById(R.id.wagenstand_waggons)).setText(TextUtils.join("\n", waggons));
        return row;
    }
}
