package de.welletix.bahnhoflive.requests.iris;

import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.welletix.bahnhoflive.RestListener;
import de.welletix.bahnhoflive.model.iris.TrainInfo;
import de.welletix.bahnhoflive.model.iris.TrainInfoParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Asks the timetable (IRIS) for the planned trains of an eva id in one hour, or for the changes of
 * its trains; the payload is a List of TrainInfo.
 */
public class RISTimetableRequest extends Request<List<TrainInfo>> {

    private static final String BASE = "https://iris.example/iris-tts/timetable/";

    private final RestListener listener;

    private RISTimetableRequest(String url, RestListener listener) {
        super(Method.GET, url, null);
        this.listener = listener;
        // Timetable answers change often, so each request goes to the network rather than Volley's
        // cache.
        setShouldCache(false);
    }

    /**
     * The trains planned at the eva id in the hour that holds the time.
     */
    public static RISTimetableRequest plan(String evaId, Date hour, RestListener listener) {
        // Only the hour is sent: a time of 14:37 asks for ".../14", counted in Berlin time.
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd/HH", Locale.GERMAN);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        return new RISTimetableRequest(BASE + "plan/" + evaId + "/" + format.format(hour), listener);
    }

    /**
     * The changes known for the trains at the eva id.
     */
    public static RISTimetableRequest changes(String evaId, RestListener listener) {
        // "fchg" answers carry the same "s" structure; merge them into planned trains with
        // TrainInfo.merge.
        return new RISTimetableRequest(BASE + "fchg/" + evaId, listener);
    }

    @Override
    protected Response<List<TrainInfo>> parseNetworkResponse(NetworkResponse response) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Read as UTF-8 whatever the headers say.
            parser.setInput(new ByteArrayInputStream(response.data), "UTF-8");
            return Response.success(TrainInfoParser.parse(parser), null);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(List<TrainInfo> trains) {
        listener.onSuccess(trains);
    }

    @Override
    public void deliverError(VolleyError error) {
        listener.onFail(error);
    }
}
