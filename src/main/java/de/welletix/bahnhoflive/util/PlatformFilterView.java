/*
 * Drives a filter panel in which one shared `NumberPicker` shows either track values or train type
 * values. Two toggle buttons switch the mode. A picker change stores the value for the active mode
 * and notifies the delegate. The confirm button hides the panel and reports both selections as
 * dismissed. Lists arrive through `setAvailablePlatforms` and `setAvailableTrainTypes`. Every list
 * or mode change rebuilds the picker and reselects the stored value, and the getters report "-1"
 * for an unset selection.
 */
package de.welletix.bahnhoflive.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import de.welletix.bahnhoflive.R;

import java.util.Arrays;
import java.util.List;

public class PlatformFilterView {

	/**
	 * `currentFilterType` starts at 0, so the panel begins in train type mode until a toggle is
	 * pressed.
	 */
	private static final int FILTERTYPE_TRAINTYPE = 0;
	private static final int FILTERTYPE_TRACKS = 1;

	private ViewGroup container;


	private NumberPicker numberPicker;
	private String[] trackPickerValues;
	private String[] traintypePickerValues;

	private int currentFilterType;
	private PlatformFilterInterface delegate;
	private View filterTypeButtonTracks;
	private View filterTypeButtonTraintype;

	/**
	 * Tracks the container's visibility. It starts false to match the hidden container and changes
	 * only in `show` and `toggleVisibility`.
	 */
	private boolean isVisible;

	private String currentlySelectedTrackValue;
	private String currentlySelectedTraintypeValue;

	public PlatformFilterView(ViewGroup container, PlatformFilterInterface delegate, String defaultTrackValue, String defaultTraintypeValue) {
		this.container = container;
		this.delegate = delegate;

		this.container.setVisibility(View.GONE);

		Button confirmButton = this.container.findViewById(R.id.confirm_picker_choise_button);
		numberPicker = this.container.findViewById(R.id.available_platforms_picker);
		filterTypeButtonTracks = this.container.findViewById(R.id.departures_filter_type_toggleRight);
		filterTypeButtonTraintype = this.container.findViewById(R.id.departures_filter_type_toggleLeft);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the panel before reporting the final values to the delegate.
				PlatformFilterView.this.toggleVisibility();
				PlatformFilterView.this.delegate.onFilterDismissed(PlatformFilterView.this, getCurrentlySelectedTrackValue(), getCurrentlySelectedTraintypeValue());
			}
		});

		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (currentFilterType == FILTERTYPE_TRACKS) {
					// `newVal` indexes the displayed values because `updatePickerContent` sets the
					// range to 0..length-1. For example, with {"1","2","3"} and `newVal` 2, "3" is
					// stored.
					currentlySelectedTrackValue = picker.getDisplayedValues()[newVal];
				}
				else {
					currentlySelectedTraintypeValue = picker.getDisplayedValues()[newVal];
				}
				PlatformFilterView.this.delegate.onValueChanged(PlatformFilterView.this, getCurrentlySelectedTrackValue(), getCurrentlySelectedTraintypeValue());
			}
		});

		filterTypeButtonTracks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTo(FILTERTYPE_TRACKS);
			}
		});

		filterTypeButtonTraintype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTo(FILTERTYPE_TRAINTYPE);
			}
		});

		// The defaults are only stored here. The picker is filled once a list is set or a mode is
		// chosen.
		currentlySelectedTrackValue = defaultTrackValue;
		currentlySelectedTraintypeValue = defaultTraintypeValue;
	}

	/**
	 * Clears both selections, then takes the first entry of each list where one exists. A null or
	 * empty list leaves its selection null, which is reported as "-1". The delegate gets exactly
	 * one `onValueChanged`.
	 */
	public void reset() {
		currentlySelectedTrackValue = null;
		currentlySelectedTraintypeValue = null;
		numberPicker.setValue(0);

		if (trackPickerValues != null && trackPickerValues.length > 0) {
			currentlySelectedTrackValue = trackPickerValues[0];
		}
		if (traintypePickerValues != null && traintypePickerValues.length > 0) {
			currentlySelectedTraintypeValue = traintypePickerValues[0];
		}

		delegate.onValueChanged(this, getCurrentlySelectedTrackValue(), getCurrentlySelectedTraintypeValue());
	}


	private void switchTo(int filterType) {
		currentFilterType = filterType;

		// Disables the button of the active mode and enables the other, so only a real switch can
		// be triggered.
		filterTypeButtonTracks.setEnabled(filterType != FILTERTYPE_TRACKS);
		filterTypeButtonTraintype.setEnabled(filterType != FILTERTYPE_TRAINTYPE);

		updatePickerContent();
	}

	public void show() {
		isVisible = true;
		container.setVisibility(View.VISIBLE);
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void toggleVisibility() {
		isVisible = !isVisible;
		container.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}


	public void setAvailablePlatforms(String[] platforms) {
		this.trackPickerValues = platforms;
		updatePickerContent();
	}

	public void setAvailableTrainTypes(String[] traintypes) {
		this.traintypePickerValues = traintypes;
		updatePickerContent();
	}

	private void updatePickerContent() {
		// The max is lowered to 0 before the displayed values are swapped, because `NumberPicker`
		// rejects a displayed array shorter than its current range.
		numberPicker.setMaxValue(0);
		numberPicker.setDisplayedValues(getPickerValues());

		int selectedValueIndex = 0;
		if (currentFilterType == FILTERTYPE_TRACKS) {
			if (trackPickerValues != null) {
				List<String> values = Arrays.asList(trackPickerValues);
				// `indexOf` yields -1 when the stored value is not in the list, and `Math.max`
				// below turns that into index 0. For example, a stored "7" with {"1","2"} shows
				// "1", but "7" stays stored until the picker changes.
				selectedValueIndex = values.indexOf(currentlySelectedTrackValue);
			}
		}
		else {
			if (traintypePickerValues != null) {
				List<String> values = Arrays.asList(traintypePickerValues);
				selectedValueIndex = values.indexOf(currentlySelectedTraintypeValue);
			}
		}

		numberPicker.setMinValue(0);
		// With a null or empty list the maximum stays 0.
		if (getPickerValues() != null) {
			numberPicker.setMaxValue(getPickerValues().length - 1);
		}
		numberPicker.setValue(Math.max(selectedValueIndex, 0));
	}

	private String[] getPickerValues() {
		String[] values = currentFilterType == FILTERTYPE_TRACKS ? trackPickerValues : traintypePickerValues;
		// An empty list is shown like a null one, since the picker needs an entry for its value.
		return values == null || values.length == 0 ? null : values;
	}


	public String getCurrentlySelectedTrackValue() {
		// "-1" marks "no selection" for the delegate.
		return currentlySelectedTrackValue == null ? "-1" : currentlySelectedTrackValue;
	}

	public String getCurrentlySelectedTraintypeValue() {
		return currentlySelectedTraintypeValue == null ? "-1" : currentlySelectedTraintypeValue;
	}


}
