/*
 * Parses the services of a menu entry from the JSON in the "services" argument when the arguments
 * are set, and shows them in a two-line list with the entry's title in the action bar. Each row
 * gets the service's title on its first line and its text, rendered from HTML, on the second.
 */
package de.welletix.bahnhoflive.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.model.NavigationElement;

import java.util.Arrays;

/**
 * Lists the services of a menu entry ("services", their JSON), each with its title and text.
 */
public class ServiceContentFragment extends MeinBahnhofFragment {
    private String title;
    private NavigationElement.Service[] services;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        title = args.getString("title");
        // Parsed once, when the arguments are set, so the list shows the services as they were at
        // that moment.
        services = new Gson().fromJson(args.getString("services"), NavigationElement.Service[].class);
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
        ListView list = new ListView(activity);
        list.setBackgroundColor(getResources().getColor(R.color.background_light));
        list.setAdapter(new ArrayAdapter<NavigationElement.Service>(activity, android.R.layout.simple_list_item_2,
                android.R.id.text1, Arrays.asList(services)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter inflates or reuses the two-line row and fills its first line
                // from the item's toString, which the next lines overwrite.
                View row = super.getView(position, convertView, parent);
                NavigationElement.Service service = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(service.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(Html.fromHtml(service.getText()));
                return row;
            }
        });
        return list;
    }
}
