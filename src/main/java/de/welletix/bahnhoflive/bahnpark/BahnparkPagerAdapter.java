/*
 * Builds the two pages of a parking site's pager on demand: instantiateItem fills a vertical
 * column of headed rows from the current site, wraps it in a scroll view, adds it to the container
 * and returns it, and destroyItem removes that same view again. setSite only swaps the field, so
 * pages already built keep showing the old site until they are built again.
 */
package de.welletix.bahnhoflive.bahnpark;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The pages of a parking site: its overview and its tariffs, each a list of headed rows.
 */
public class BahnparkPagerAdapter extends PagerAdapter {

    /**
     * The order of these titles fixes the page positions, and their number is the page count.
     */
    private static final String[] TITLES = {"Übersicht", "Tarife"};

    private final Context context;
    private BahnparkSite site;

    public BahnparkPagerAdapter(Context context, BahnparkSite site) {
        this.context = context;
        this.site = site;
    }

    public void setSite(BahnparkSite site) {
        this.site = site;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // Every position other than OVERVIEW shows the tariffs, so the constant has to match the
        // position of the overview title.
        if (position == BahnparkDetailsFragment.OVERVIEW) {
            addRow(rows, "Zufahrt", site.getParkraumZufahrt());
            addRow(rows, "Öffnungszeiten", site.getParkraumOeffnungszeiten());
            // The status text is never null, so this row always appears.
            addRow(rows, "Stellplätze", site.getTextForStatus().toString());
            // Without a usable occupancy the allocation is null and its row is left out.
            addRow(rows, "Belegung", site.getTextForAllocation());
        } else {
            addRow(rows, "1 Stunde", site.getTarif1Std());
            addRow(rows, "1 Tag", site.getTarif1Tag());
            addRow(rows, "1 Woche", site.getTarif1Woche());
            addRow(rows, "Maximale Parkdauer", site.getTarifParkdauer());
            addRow(rows, "Hinweise", site.getTarifBemerkung());
        }
        ScrollView page = new ScrollView(context);
        page.addView(rows);
        container.addView(page);
        // The returned scroll view is the page's key object, which isViewFromObject compares by
        // identity and destroyItem removes.
        return page;
    }

    /**
     * A row for each value the site has; values may hold HTML.
     */
    private void addRow(LinearLayout rows, String headline, String value) {
        // Null or empty values give no row, so a site without a tariff shows no empty heading.
        if (value != null && !value.isEmpty()) {
            BahnparkContentRowView row = new BahnparkContentRowView(context);
            row.setDisplayValues(headline, Html.fromHtml(value));
            rows.addView(row);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
