/*
 * Lists the titles of the current station's navigation elements and, on a tap, asks
 * NavigationClickListenerFactory for that element's click listener and runs it with the tapped
 * row. The station and its navigation list are taken from the activity when the view is built, and
 * the titles and the click handler use that same list.
 */
package de.welletix.bahnhoflive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.factory.NavigationClickListenerFactory;
import de.welletix.bahnhoflive.model.NavigationElement;
import de.welletix.bahnhoflive.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * The station screen: the station's menu, each entry opening its screen.
 */
public class StationFragment extends MeinBahnhofFragment {
    private String title;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        title = args.getString("title");
    }

    @Override
    public boolean isShowingActionBar() {
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Station station = activity.getStation();
        final List<NavigationElement> navigation = station.getNavigation();
        List<String> titles = new ArrayList<>();
        // Titles are collected in the list's order, so a row's position is also its element's
        // index in navigation.
        for (NavigationElement nav : navigation) {
            titles.add(nav.getTitle());
        }
        ListView list = new ListView(activity);
        list.setBackgroundColor(getResources().getColor(R.color.background_light));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A listener is built for each tap; a null listener means the element does
                // nothing.
                View.OnClickListener listener = NavigationClickListenerFactory.getOnClickListenerForNavigation(navigation.get(position), station);
                if (listener != null) {
                    // The tapped row is handed on as the clicked view.
                    listener.onClick(view);
                }
            }
        });
        return list;
    }
}
