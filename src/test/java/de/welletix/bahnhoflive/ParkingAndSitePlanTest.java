/*
 * Covers the parking sites of Frankfurt (Main) Hbf and the station's site plan PDF. refreshedSites
 * waits until the station's parking list carries occupancy data and then returns it. The site
 * tests read from that list and open detail pages, either from a flyout or through
 * switchToBahnparkDetails. A later test swaps the list and posts a refresh event. The site plan
 * tests check a download, a failed download and a stored file that is not a PDF.
 */
package de.welletix.bahnhoflive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.radaee.reader.PDFLayoutView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import de.welletix.bahnhoflive.bahnpark.BahnparkDetailsFragment;
import de.welletix.bahnhoflive.bahnpark.BahnparkSite;
import de.welletix.bahnhoflive.events.BahnparkRefreshEvent;
import de.welletix.bahnhoflive.fragment.PDFFragment;
import de.welletix.bahnhoflive.map.flyout.BahnparkFlyout;

@RunWith(RobolectricTestRunner.class)
public class ParkingAndSitePlanTest extends AppTestBase {

    /** The station's parking sites, once they carry their occupancy. */
    private List<BahnparkSite> refreshedSites() {
        // Only the first site is waited on; once it has occupancy the whole list is returned as it
        // is, so other sites may stay without occupancy.
        screen.waitFor(() -> app.get().getStation().getBahnparkSites().get(0).getOccupancy() != null);
        return app.get().getStation().getBahnparkSites();
    }

    @Test
    public void aSitesDetailsShowBothPagesAndItsMarkerWithTheFlyout() {
        openFrankfurt();
        BahnparkSite site = refreshedSites().get(0);
        // The flyout is built into a loose FrameLayout rather than reached through a map marker;
        // setHasDetailsLink(true) is what makes a tap on its top container open the details.
        FrameLayout stub = new FrameLayout(app.get());
        BahnparkFlyout flyout = new BahnparkFlyout(site, app.get(), stub);
        flyout.setHasDetailsLink(true);
        flyout.show(false);
        stub.findViewById(R.id.flyout_top_container).performClick();
        screen.waitFor(() -> screen.current() instanceof BahnparkDetailsFragment);
        assertTrue(screen.shows("Zufahrt") && screen.shows("11 bis 30 Plätze frei"));

        // The second page of the details lists the rates.
        screen.tap("Tarife");
        assertTrue(screen.shows("1 Tag") && screen.shows("28,00 €"));

        GoogleMap map = map();
        screen.waitFor(() -> !map.getMarkers().isEmpty());
        // The details page has its own map, whose first marker sits exactly at the site's
        // location.
        assertEquals(site.getLocation(), map.getMarkers().get(0).getPosition());
        map.tapMarker(map.getMarkers().get(0));
        assertTrue(app.get().findViewById(R.id.occupancy_view).isShown());
        assertTrue(screen.shows("350 Stellplätze"));
    }

    @Test
    public void onlyPublishedSitesSortedWithTheirOccupancyEvenWhenOneFails() {
        openFrankfurt();
        List<BahnparkSite> sites = refreshedSites();
        List<String> names = new ArrayList<>();
        for (BahnparkSite site : sites) {
            // A site with an empty display name is listed by its park type name, e.g. "Parkplatz".
            names.add(site.getParkraumDisplayName().isEmpty() ? site.getParkraumParkTypName() : site.getParkraumDisplayName());
        }
        // Unpublished sites are left out, and the rest come in this sorted order.
        assertEquals(List.of("P1 Hauptbahnhof Nord", "P2 Hauptbahnhof Süd", "Parkplatz", "Vorplatz West"), names);
        assertEquals(2, sites.get(0).getOccupancy().getCategory());
        assertEquals("mehr als 50 Plätze frei", sites.get(1).getTextForAllocation());
        // The third site has no occupancy, yet the first two still got theirs.
        assertNull(sites.get(2).getOccupancy());
        // its answer has no allocation
        assertNull(sites.get(3).getOccupancy());
    }

    @Test
    public void theRefreshEventRebindsTheShownSite() {
        openFrankfurt();
        List<BahnparkSite> sites = refreshedSites();
        BahnparkSite third = sites.get(2);
        app.get().switchToBahnparkDetails(third);
        screen.waitFor(() -> screen.current() instanceof BahnparkDetailsFragment);
        assertTrue(screen.shows("wegen Bauarbeiten geschlossen"));

        // A write and read through a Parcel gives a new BahnparkSite object, so giving it an
        // occupancy leaves the shown instance untouched.
        Parcel parcel = Parcel.obtain();
        third.writeToParcel(parcel, 0);
        // Rewinds the parcel; without it createFromParcel would start reading at the end of the
        // written data.
        parcel.setDataPosition(0);
        BahnparkSite withOccupancy = BahnparkSite.CREATOR.createFromParcel(parcel);
        withOccupancy.setOccupancy(sites.get(0).getOccupancy());
        List<BahnparkSite> changed = new ArrayList<>(sites);
        changed.set(2, withOccupancy);
        app.get().getStation().setBahnparkSites(changed);
        // The details page hears the event on the default EventBus, binds to the station's
        // replaced list, and now shows the occupancy section.
        EventBus.getDefault().post(new BahnparkRefreshEvent());
        screen.advance(100);
        assertTrue(screen.shows("Belegung"));
    }

    @Test
    public void theSitePlanIsDownloadedAndShown() {
        MeinBahnhofActivity activity = openFrankfurt();
        screen.tap("Lageplan");
        // The PDF fragment is checked right after the tap with no wait, while the document itself
        // loads later.
        assertTrue(screen.current() instanceof PDFFragment);
        PDFLayoutView view = findView(PDFLayoutView.class);
        screen.waitFor(() -> view.PDFGetDoc() != null);
        assertEquals(2, view.PDFGetDoc().GetPageCount());
        // The download is kept in the app's files directory as stationmap.pdf.
        assertTrue(new File(activity.getFilesDir(), "stationmap.pdf").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.pdf_couldNotLoad).getVisibility());
    }

    @Test
    public void aFailedDownloadSaysTheSitePlanCouldNotBeLoaded() {
        launchToHome();
        screen.tap("Berlin Hbf");
        screen.waitFor(() -> screen.shows("Lageplan"));
        screen.tap("Lageplan");
        // Berlin Hbf is the station whose site plan download fails here, so the error view has to
        // show up.
        screen.waitFor(() -> app.get().findViewById(R.id.pdf_couldNotLoad).isShown());
    }

    @Test
    public void aFileThatIsNoPdfSaysTheSitePlanCouldNotBeLoaded() throws Exception {
        MeinBahnhofActivity activity = openFrankfurt();
        // An HTML body under the PDF file name makes the viewer fail to open it; the error view is
        // checked right after the tap, with no wait.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "stationmap.pdf"))) {
            out.write("<html>Wartungsarbeiten</html>".getBytes("UTF-8"));
        }
        screen.tap("Lageplan");
        assertTrue(activity.findViewById(R.id.pdf_couldNotLoad).isShown());
    }
}
