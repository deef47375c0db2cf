/*
 * Backs a list of facility statuses in a mode chosen by type. Content comes from the constructor,
 * and when type is SAVED it is reloaded from preferences on every notifyDataSetChanged. Outside
 * STATION mode at least one row is counted, so an empty list shows a single placeholder row of
 * view type 0. Facility rows reuse a FacilityViewHolder and are cleared before being bound.
 * Checking a row's box reports the subscription to the listener at once, while unchecking asks for
 * confirmation first. Each row's delete button removes that facility through
 * FacilityStatusDeleteButtonOnClickListener.
 */
package de.welletix.bahnhoflive.facilitystatus.future;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.welletix.bahnhoflive.MarkerBackingModel;
import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.facilitystatus.FacilityStatus;
import de.welletix.bahnhoflive.fragment.future.FacilityStatusFragment;
import de.welletix.bahnhoflive.util.PrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FacilityListAdapter extends BaseAdapter {

    /**
     * Callbacks to the owner: a changed subscription, plus the new count and a global push update
     * after each SAVED reload.
     */
    public interface FacilitySubscriptionChangedListener {
        void subscriptionDidChange(BaseAdapter adapter, FacilityStatus facilityStatus, boolean isSubscribed);

        void facilityListChangedCount(int count);

        void globalPushChangedListener();
    }

    private Context mContext;
    private FacilitySubscriptionChangedListener mListener;
    /**
     * Always a list owned by the adapter, filled by copying from the constructor arguments or from
     * preferences.
     */
    private List<FacilityStatus> content;
    private boolean showDeleteButtons = false;
    // 0 = overview, 1 = favorites
    private int type;

    /**
     * Keeps only models that are FacilityStatus instances; a null list leaves the content empty.
     */
    public FacilityListAdapter(FacilitySubscriptionChangedListener listener, Context context,
                               List<MarkerBackingModel> models, int type) {
        mContext = context;
        mListener = listener;
        this.content = new ArrayList<>();
        if (models != null) {
            for (MarkerBackingModel model : models) {
                if (model instanceof FacilityStatus) {
                    this.content.add((FacilityStatus) model);
                }
            }
        }
        this.type = type;
    }

    /**
     * The boolean is there only to tell this overload apart, because both constructors take a List
     * and have the same erasure.
     */
    public FacilityListAdapter(FacilitySubscriptionChangedListener listener, Context context,
                               List<FacilityStatus> content, int type, boolean dummy) {
        mContext = context;
        mListener = listener;
        this.content = new ArrayList<>();
        if (content != null) {
            this.content.addAll(content);
        }
        this.type = type;
    }
    @Override
    public int getViewTypeCount() {
        // Two types, placeholder and facility row, so the ListView never hands a placeholder view
        // back for a facility row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 only arises when content is empty and getCount still reports one row. That is
        // outside STATION mode, where an empty list yields a count of 1 and position 0 becomes the
        // placeholder.
        if (position == 0 &&  content.size() == 0) return 0;
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Based on getCount, so a non-STATION list showing only the placeholder does not count as
        // empty.
        return getCount() == 0;
    }

    @Override
    public int getCount() {
        // Saved only shows the empty item when the user has saved nothing
        // Overview always shows all entries.
        return type == FacilityStatusFragment.STATION ? content.size() : Math.max(1, content.size());
    }

    @Override
    public FacilityStatus getItem(int position) {
        // Positions past the content, such as the placeholder row, return null, and getView then
        // leaves the row cleared.
        if (position < content.size()) {
            MarkerBackingModel model = content.get(position);
            if (model instanceof FacilityStatus) {
                return (FacilityStatus) model;
            } else {
                return null;
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // In SAVED mode the content is replaced with the saved facilities from preferences, sorted
        // by their natural ordering.
        if (type == FacilityStatusFragment.SAVED) {
            content = new ArrayList<>();
            if (content != null) {
                content.addAll(PrefUtil.getSavedFacilities(mContext));
                Collections.sort(content);
            }
            // The listener is updated before super notifies, so the owner sees the new count as
            // the rows redraw.
            mListener.facilityListChangedCount(content.size());
            mListener.globalPushChangedListener();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View outView;
        FacilityViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(mContext);

        if (getItemViewType(position) == 0) {
            outView = inflater.inflate(R.layout.item_facility_saved_empty, parent, false);
        } else {

            // Both view types are declared, so a recycled view here is always a facility row
            // carrying its holder tag.
            if (view == null) {
                holder = new FacilityViewHolder();
                outView = inflater.inflate(R.layout.item_facility_reminder, parent, false);
                holder.name = outView.findViewById(R.id.item_facility_name);
                holder.image = outView.findViewById(R.id.item_facility_image);
                holder.description = outView.findViewById(R.id.item_facility_description);
                holder.open = outView.findViewById(R.id.item_facility_state);
                holder.subscribedCheckBox = outView.findViewById(R.id.facility_checkbox);
                holder.deleteButton = outView.findViewById(R.id.facility_delete);
                holder.deleteSpacer = outView.findViewById(R.id.facility_spacer);
                holder.subscribeContainer = outView.findViewById(R.id.facility_subscribe_container);

                outView.setTag(holder);
            } else {
                holder = (FacilityViewHolder) view.getTag();
                outView = view;
            }

            // reset the content of a recycled view
            clearFacilityInfo(holder);
            final FacilityStatus item = this.getItem(position);
            if (item != null) {
                // STATION mode shows the facility title, and other modes show the station name.
                if (type == FacilityStatusFragment.STATION) {
                    holder.name.setText(item.getTitle());
                } else {
                    holder.name.setText(item.getStationName());
                }
                holder.description.setText(item.getDescription());
                holder.open.setText(item.getStateDescription());
                holder.open.setBackgroundResource(item.getStateBackgroundResource());
                holder.image.setImageResource(item.getMarkerIcon());

                // Clears any old change listener before setChecked, so restoring the stored state
                // on a recycled box fires nothing. The state is read from preferences by equipment
                // number.
                holder.subscribedCheckBox.setOnCheckedChangeListener(null);
                holder.subscribedCheckBox.setChecked(PrefUtil.getFacilitySubscribed(mContext, item.getEquipmentNumber()));
                // Ticking reports a subscription straight away. Unticking opens a dialog: the
                // neutral answer re-ticks, the positive answer confirms and reports false, and
                // cancelling re-ticks.
                holder.subscribedCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final CheckBox chx = (CheckBox) view;

                        if (chx.isChecked()) {
                            mListener.subscriptionDidChange(FacilityListAdapter.this, item, chx.isChecked());
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.facility_remove_alert_title)
                                    .setMessage(R.string.facility_remove_alert_text)
                                    .setNeutralButton(R.string.facility_remove_alert_no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Restores the tick, because the click already cleared
                                            // it before the dialog opened.
                                            chx.setChecked(true);
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.facility_remove_alert_yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            chx.setChecked(false);
                                            mListener.subscriptionDidChange(FacilityListAdapter.this, item, chx.isChecked());
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            // Dismissing without an answer keeps the subscription,
                                            // so the tick goes back as well.
                                            chx.setChecked(true);
                                        }
                                    })
                                    .setCancelable(true);
                            dialog.show();
                        }
                    }
                });

                holder.subscribeContainer.setVisibility(item.isSubscribable() ? View.VISIBLE : View.GONE);

                holder.deleteButton.setVisibility(showDeleteButtons ? View.VISIBLE : View.GONE);
                holder.deleteSpacer.setVisibility(showDeleteButtons ? View.VISIBLE : View.GONE);
                // A new listener on every bind, so a recycled row always deletes the item it
                // currently shows.
                holder.deleteButton.setOnClickListener(new FacilityStatusDeleteButtonOnClickListener(this, item));
            }
        }
        return outView;
    }

    /**
     * Resets text, the state background and the image, so a recycled row shows no stale data when
     * getItem returns null.
     */
    private void clearFacilityInfo(FacilityViewHolder holder) {
        holder.name.setText(null);
        holder.description.setText(null);
        holder.open.setText(null);
        holder.open.setBackgroundResource(R.drawable.venue_open_na_bg);
        holder.image.setImageBitmap(null);
    }

    public void setShowDeleteButtons(boolean showDeleteButtons) {
        this.showDeleteButtons = showDeleteButtons;
        // In SAVED mode this also reloads the list from preferences.
        notifyDataSetChanged();
    }

    public List<FacilityStatus> getContent() {
        // Returns the adapter's own list, not a copy, so changes made by callers alter what the
        // adapter shows.
        return content == null ? new ArrayList<FacilityStatus>() : this.content;
    }

    public class FacilityViewHolder {
        TextView name;
        ImageView image;
        TextView description;
        TextView open;
        CheckBox subscribedCheckBox;
        View deleteButton;
        View deleteSpacer;
        View subscribeContainer;
    }
}
