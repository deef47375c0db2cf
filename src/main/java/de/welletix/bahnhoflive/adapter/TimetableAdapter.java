/*
 * Backs a timetable list with one row per train. The rows come from a timetable filtered by
 * direction, station id and an optional identifier, then annotated with wing messages. Type 0
 * selects departures and any other value arrivals, which decides which movement of each train
 * getView shows. At most one row is expanded at a time, tracked by activePosition. Expanding a row
 * through toggleActive may start an asynchronous wagon-order availability request; its answer
 * comes back through receivedResponseWithResultFor and decides whether the row offers a
 * wagon-order button. Tapping that button loads the wagon order and hands it to the main activity.
 */
package de.welletix.bahnhoflive.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.welletix.bahnhoflive.MeinBahnhofActivity;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.RestHelper;
import de.welletix.bahnhoflive.RestListener;
import de.welletix.bahnhoflive.model.iris.RISTimetable;
import de.welletix.bahnhoflive.model.iris.TrainInfo;
import de.welletix.bahnhoflive.model.iris.TrainMovementInfo;
import de.welletix.bahnhoflive.util.TimestampHelper;
import de.welletix.bahnhoflive.util.TrackingManager;
import de.welletix.bahnhoflive.wagenstand.WagenstandAvailabilityRequest;
import de.welletix.bahnhoflive.wagenstand.WagenstandRequestManager;
import de.welletix.bahnhoflive.wagenstand.models.Wagenstand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

public class TimetableAdapter extends BaseAdapter implements View.OnClickListener, WagenstandAvailabilityRequest.WagenstandAvailabilityReponseListener {

    /**
     * Replaced in the constructor by the filtered list; getCount, getItem and every position index
     * refer to it.
     */
    private List<TrainInfo> trains = new ArrayList<>();

    private ProgressDialog mProgressDialog;
    private Context mContext = null;
    /**
     * Index of the expanded row, or -1 when every row is collapsed; getView, onClick and the
     * availability callback all read it.
     */
    private int activePosition = -1;
    /**
     * 0 means departures, anything else arrivals.
     */
    private int type;
    /**
     * Station key sent with both the availability request and the wagon-order load.
     */
    private final String mShortCode;

    /**
     * Runs once when an availability response reports a wagon order; it is cleared after the
     * expanded row's response and on every toggle.
     */
    private Callable lastRefreshCommand;

    private boolean showWagenstandAvailable;

    /**
     * Child views of one inflated row, stored as the row's tag so recycled rows skip the lookups.
     */
    private class ViewHolder {
        View alert;
        View alertDivider;
        BitmapDrawable alertIcon;
        TextView alertText;
        TextView destination;
        TextView name;
        TextView time;
        TextView platform;
        TextView delay;
        TextView via;
        View viaContainer;
        ImageView indicator;
        View wagenstandContainer;

    }

    /**
     * String resource id picked in the constructor; it is set whatever the number of trains left
     * after filtering.
     */
    private int emptyMessage;

    public int getEmptyMessage() {
        return emptyMessage;
    }

    public TimetableAdapter(Context c, RISTimetable data, int type, String evaId, String filteredIdentifier, String stationKey) {
        mContext = c;
        trains.clear();

        // The direction, station id and identifier filter narrows the list first; wingsMessage
        // then receives the departure flag for the same direction.
        this.trains = data.filterTimetable(type, evaId, filteredIdentifier);
        this.trains = RISTimetable.wingsMessage(trains, type == 0);
        this.type = type;
        this.mShortCode = stationKey;


        // If the whole timetable is empty this mean the station is really not available for any train
        if (data.filterTimetable(this.type).isEmpty()) {
            this.emptyMessage = R.string.dep_arr_emptyMessage;
        } else {
            // Trains exist for this direction, so an empty list can only come from the id or
            // identifier filter.
            this.emptyMessage = R.string.dep_arr_emptyMessage_filter;
        }
    }


    
    /**
     * @param position the item to toggle between
     * @return true, if the active switched on
     */
    public boolean toggleActive(int position) {
        // Same as the two-argument form with no refresh command, so nothing runs after the toggle
        // or after an availability answer.
        return toggleActive(position, null);
    }

    /**
     * Tapping the expanded row collapses it and returns false; tapping any other row expands it
     * and returns true. On expanding, S category trains get no wagon-order check. ICE trains are
     * marked as having one without asking the server. Other trains trigger an availability request
     * when buildQueryParameters yields parameters. A null category is not equal to S, so it
     * reaches buildQueryParameters, gets null back and sends nothing.
     */
    public boolean toggleActive(int position, Callable refreshCommand) {
        // Dropped first so a command kept from an earlier toggle cannot run on a later answer.
        lastRefreshCommand = null;
        boolean open = false;
        if (activePosition == position) {
            activePosition = -1;
            showWagenstandAvailable = false;
        } else {
            open = true;
            activePosition = position;
            showWagenstandAvailable = false;
            TrainInfo info = getItem(activePosition);

            if (!"S".equalsIgnoreCase(info.getTrainCategory())) {
                TrainMovementInfo movementInfo = getItemForType(activePosition, this.type);
                if ("ICE".equalsIgnoreCase(info.getTrainCategory())) {
                    // ICE trains skip the availability request; the command still runs once below,
                    // right after the redraw.
                    lastRefreshCommand = refreshCommand;
                    info.setHasWagenstand(true);
                } else {
                    Map<String, Object> qParams = buildQueryParameters(info, movementInfo);
                    if (qParams != null) {
                        lastRefreshCommand = refreshCommand;
                        // The answer arrives later through receivedResponseWithResultFor, which
                        // checks that this train is still the expanded one.
                        RestHelper.getInstance().requestWagenstandAvailability(mShortCode, qParams, this);
                    }
                }
            }

            boolean isDeparture = type == 0;
            TrainMovementInfo tmi = isDeparture ? info.getDeparture() : info.getArrival();
            String trainName = nameForTrain(tmi, info).replace(' ', '-');
            TrackingManager.trackActionsWithStationInfo(new String[]{isDeparture ? "departure" : "arrival", "tap", trainName});
        }

        // The list redraws before the command runs, so the command sees the row already expanded
        // or collapsed.
        notifyDataSetChanged();

        // Runs only when a row was opened, with exceptions swallowed. It may run a second time
        // when a positive availability answer arrives.
        if (open && refreshCommand != null) {
            try {
                refreshCommand.call();
            } catch (Exception ignored) {
            }
        }
        return open;
    }

    @Override
    public int getCount() {
        return trains.size();
    }

    @Override
    public TrainInfo getItem(int position) {
        return trains.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is kept only when a new row is inflated; a recycled row reuses the
        // holder from its tag.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {

            if (mContext != null) {
                LayoutInflater li = (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                convertView = li.inflate(R.layout.item_trainmovement, parent, false);

                holder.time = convertView.findViewById(R.id.item_trainMovement_time);
                holder.platform = convertView.findViewById(R.id.item_trainMovement_platform);
                holder.destination = convertView.findViewById(R.id.item_trainMovement_destination);
                holder.name = convertView.findViewById(R.id.item_trainMovement_name);
                holder.indicator = convertView.findViewById(R.id.item_trainMovement_indicator);
                holder.delay = convertView.findViewById(R.id.item_trainMovement_delay);
                holder.viaContainer = convertView.findViewById(R.id.item_trainMovement_viaContainer);
                holder.via = convertView.findViewById(R.id.item_trainMovement_viaContent);
                holder.alert = convertView.findViewById(R.id.item_trainMovement_destinationAlert);
                holder.alertDivider = convertView.findViewById(R.id.item_trainMovement_alert_divider);
                holder.alertText = convertView.findViewById(R.id.item_trainMovement_alertLongtext);
                holder.wagenstandContainer = convertView.findViewById(R.id.item_trainMovement_wagenstand_container);

            } else {
                convertView = new View(parent.getContext());
            }
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Alternating backgrounds: position 0 gives (0+1)%2 = 1 and the light drawable, position 1
        // gives 0 and the dark one.
        if ((position + 1) % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.listitem_bg_dark_default);
        } else {
            convertView.setBackgroundResource(R.drawable.listitem_bg_light_default);
        }

        final boolean isDeparture = type == 0;
        TrainInfo info = getItem(position);
        TrainMovementInfo tmi = isDeparture ? info.getDeparture() : info.getArrival();

        // A recycled row still shows its previous train, so every field is blanked before
        // refilling.
        clearData(holder);

        holder.time.setText(tmi.getFormattedTime());
        holder.platform.setText(tmi.actualPlatform());
        holder.destination.setText(tmi.destinationStop(isDeparture));
        holder.via.setText(tmi.formattedViaStations(isDeparture));
        final ArrayList<String> messages = tmi.getComposedIrisMessage();
        // Replacement, additional-train and split notes are added only for movements that are not
        // cancelled. The replacement note goes to the front and the others after the IRIS
        // messages.
        if (!tmi.isTrainMovementCancelled()) {

            String replacementTrainMessage = info.replacementTrainMessage(tmi.getLineIdentifier());

            if (replacementTrainMessage != null) {
                messages.add(0, replacementTrainMessage);
            }

            String additionalTrainMessage = tmi.isAdditionalTrain();

            if (additionalTrainMessage != null) {
                messages.add(additionalTrainMessage);
            }


            if (tmi.getSplitMessage() != null && tmi.getSplitMessage().length() > 0) {
                messages.add(tmi.getSplitMessage());
            }

        }

        boolean hasMessage = messages.size() > 0;


        if (hasMessage) {
            // Messages are joined into one line, e.g. two messages A and B become "A +++ B".
            String message = TextUtils.join(" +++ ", messages);
            holder.alert.setVisibility(View.VISIBLE);
            holder.alertText.setText(message);
        } else {
            // INVISIBLE rather than GONE keeps the alert's space in the row layout.
            holder.alert.setVisibility(View.INVISIBLE);
            holder.alertText.setText("");
        }


        // Only the expanded row shows the via stations, the indicator turned 90 degrees and the
        // long alert text, the last only when there is a message.
        boolean isActive = position == activePosition;
        int vis = isActive ? View.VISIBLE : View.GONE;
        int msgVis = isActive && hasMessage ? View.VISIBLE : View.GONE;
        int rot = isActive ? 90 : 0;

        holder.indicator.setRotation(rot);
        holder.alertDivider.setVisibility(msgVis);
        holder.alertText.setVisibility(msgVis);
        holder.viaContainer.setVisibility(vis);


        // The wagon-order button appears only on the expanded row, and only when its train has
        // been marked as having one, either as ICE or by a positive availability answer. Its click
        // goes to onClick, which reads activePosition to find that train.
        if (info.getHasWagenstand() && activePosition == position) {
            holder.wagenstandContainer.setOnClickListener(this);
            holder.wagenstandContainer.setAlpha(1.0f);
            holder.wagenstandContainer.setVisibility(View.VISIBLE);

        } else {
            holder.wagenstandContainer.setVisibility(View.GONE);
        }

        holder.name.setText(nameForTrain(tmi, info));
        holder.delay.setText("");
        long delay = tmi.delayInMinutes();
        // Delays under five minutes show nothing: 4 leaves the label blank, 7 gives "+7 min.".
        if (delay >= 5) {
            holder.delay.setText(String.format(Locale.GERMAN, "+%s min.", delay));
        }

        return convertView;
    }

    /**
     * Builds the label from the category followed by the line identifier, or by the train name
     * when there is no line identifier. A missing train name leaves only the category and a
     * trailing space, a missing category the leading space and the rest.
     */
    private String nameForTrain(TrainMovementInfo tmi, TrainInfo info) {
        String trainName;
        String category = info.getTrainCategory() != null ? info.getTrainCategory() : "";
        if (!TextUtils.isEmpty(tmi.getLineIdentifier())) {
            trainName = String.format(Locale.GERMAN, "%s %s", category, tmi.getLineIdentifier());
        } else {
            String mandatoryTrainName = info.getTrainName() != null ? info.getTrainName() : "";
            trainName = String.format(Locale.GERMAN, "%s %s", category, mandatoryTrainName);

        }
        return trainName;
    }

    /**
     * Picks the departure for type 0 and the arrival otherwise, matching getView.
     */
    private TrainMovementInfo getItemForType(int position, int type) {
        TrainInfo info = getItem(position);
        return type == 0 ? info.getDeparture() : info.getArrival();
    }

    /**
     * Build query parameters from the departure and trainInfo data.
     * Returns null if the train has no category or the movement has no platform.
     */
    @Nullable
    public Map<String, Object> buildQueryParameters(TrainInfo trainInfo, TrainMovementInfo trainMovementInfo) {
        Map<String, Object> qParams = new HashMap<>();
        try {
            // Keeps only the digits of the platform, so "12a" becomes "12". A null platform throws
            // here and ends in the null result below.
            qParams.put("platform", trainMovementInfo.getPlatform().replaceAll("\\D+", ""));
            String trainCategory = trainInfo.getTrainCategory();

            if (TextUtils.isEmpty(trainCategory)) {
                qParams = null;
            } else {
                // RE and RB trains are identified by the generic name when present, falling back
                // to the train name, and send no time. Every other category sends the formatted
                // time with the train name.
                if (trainCategory.equals("RE") || trainCategory.equals("RB")) {
                    if (null != trainInfo.getTrainGenericName()) {
                        qParams.put("trainNumber", trainInfo.getTrainGenericName());
                    } else {
                        qParams.put("trainNumber", trainInfo.getTrainName());
                    }
                } else {
                    qParams.put("time", trainMovementInfo.getFormattedTime());
                    qParams.put("trainNumber", trainInfo.getTrainName());
                }

                // Search window of ten before and ten after, passed as strings.
                Map<String, String> timeOffset = new HashMap<>();
                timeOffset.put("before", "10");
                timeOffset.put("after", "10");
                qParams.put("timeOffset", timeOffset);
                qParams.put("trainType", trainInfo.getTrainCategory());
                // The availability callback compares this id with the expanded train to decide
                // whether the answer still applies.
                qParams.put("trainId", trainInfo.getId());
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            qParams = null;
        }
        return qParams;
    }


    /**
     * Mainly handling wagon order
     */

    @Override
    public void onClick(View v) {
        // The button is shown only on the expanded row, so activePosition names the train whose
        // wagon order is loaded.
        TrainInfo info = this.getItem(this.activePosition);
        TrainMovementInfo trainMovementInfo = getItemForType(this.activePosition, this.type);
        Map<String, Object> qParams = buildQueryParameters(info, trainMovementInfo);

        if (qParams != null) {

            // Indeterminate and cancelable; the callbacks below dismiss it.
            mProgressDialog = ProgressDialog.show(mContext, "Zug wird abgerufen", "Bitte warten ...",
                    true, true);

            WagenstandRequestManager mWagenstandRequestManager = new WagenstandRequestManager(new RestListener() {
                @Override
                public void onSuccess(Object payload) {
                    // The result is shown only when the context is the main activity and the
                    // payload is a list. Otherwise the failure is tracked and the dialog closed
                    // without a message.
                    if (mContext != null
                            && mContext instanceof MeinBahnhofActivity && payload != null && payload instanceof ArrayList) {
                        ArrayList<Wagenstand> wagenstandList = (ArrayList<Wagenstand>) payload;

                        // Key built from the movement's time and platform, passed with a fresh
                        // timestamp to the activity's wagon-order screen.
                        String timeStampPlatform = Wagenstand.getFormattedStringFromParameters(trainMovementInfo.getFormattedTime(), trainMovementInfo.getPlatform(), null);
                        String timeStamp = TimestampHelper.makeTimestamp();

                        MeinBahnhofActivity.getInstance().switchToWagenstand(timeStampPlatform, wagenstandList, null, timeStamp, true);

                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    } else {
                        TrackingManager.trackStatesWithStationInfo(new String[]{"timetable", "waggonorder_search_error_no_result"});
                        mProgressDialog.dismiss();
                    }


                }

                @Override
                public void onFail(Object payload) {
                    // A failure is tracked and reported with the no-result dialog only while a
                    // progress dialog exists.
                    if (mProgressDialog != null) {
                        TrackingManager.trackStatesWithStationInfo(new String[]{"timetable", "waggonorder_search_error_no_result"});
                        mProgressDialog.dismiss();
                        createNoResultDialog().show();
                    }
                }
            });

            // The station's eva ids come from the activity singleton's current station.
            mWagenstandRequestManager.loadWagenstand(qParams, mShortCode, MeinBahnhofActivity.getInstance().getStation().getEvaIds());

        }


    }



    /**
     * Tells the user no wagon order was found. The button's listener is empty, so pressing it only
     * closes the dialog, as alert buttons do by default.
     */
    private AlertDialog createNoResultDialog() {
        return new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.wagenstand_no_result_headline))
                .setMessage(mContext.getString(R.string.wagenstand_no_result_copy))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(true)
                .create();
    }

    @Override
    public void receivedResponseWithResultFor(Map<String, Object> queryParams, boolean wagenstandAvailabile) {
        // The result is stored only when the expanded row is still the train it was asked for;
        // an answer for a row collapsed since then is dropped.
        if (activePosition != -1 && TextUtils.equals(getItem(activePosition).getId(), (String) queryParams.get("trainId"))) {
            TrainInfo info = this.getItem(activePosition);
            info.setHasWagenstand(wagenstandAvailabile);
            // Redraws so getView shows or hides the wagon-order button for the expanded row.
            notifyDataSetChanged();
            // A negative answer skips the stored command; exceptions thrown by the command are
            // swallowed.
            if (wagenstandAvailabile && lastRefreshCommand != null) {
                try {
                    lastRefreshCommand.call();
                } catch (Exception ignored) {
                }
            }
            this.lastRefreshCommand = null;
        }

    }

    /**
     * Resets the texts and hides the alert; getView sets the remaining visibilities for each row
     * afterwards.
     */
    private void clearData(ViewHolder holder) {
        holder.time.setText(null);
        holder.platform.setText(null);
        holder.destination.setText(null);
        holder.name.setText(null);
        holder.delay.setText(null);
        holder.via.setText(null);
        holder.alertText.setText(null);
        holder.alert.setVisibility(View.INVISIBLE);
    }
}
