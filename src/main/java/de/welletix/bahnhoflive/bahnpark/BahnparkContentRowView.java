/*
 * A row with a headline over a description, inflated into this LinearLayout by init, which every
 * constructor calls. The description turns web URLs into links, and both setDisplayValues
 * overloads fill the labels from either styled or plain text.
 */
package de.welletix.bahnhoflive.bahnpark;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import de.welletix.bahnhoflive.R;
import de.welletix.bahnhoflive.ui.BahnBoldTextView;
import de.welletix.bahnhoflive.ui.BahnTextView;

public class BahnparkContentRowView extends LinearLayout {

    private BahnBoldTextView mHeadlineLabel;
    private BahnTextView mDescriptionLabel;
    private Context mContext;

    public BahnparkContentRowView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public BahnparkContentRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public BahnparkContentRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.bahnpark_content_row, this);
        mHeadlineLabel = findViewById(R.id.headline);
        mDescriptionLabel = findViewById(R.id.description);
        // Link colour and autolink mask are set before any text arrives, so every later setText is
        // scanned for web URLs.
        mDescriptionLabel.setLinkTextColor(getResources().getColor(R.color.textcolor_light));
        mDescriptionLabel.setAutoLinkMask(Linkify.WEB_URLS);
    }

    public void setDisplayValues(String headline, Spanned details) {
        // An empty headline hides the label, and neither setter makes it visible again, so a row
        // that was once hidden stays without a headline.
        if (TextUtils.isEmpty(headline)) {
            mHeadlineLabel.setVisibility(View.GONE);
        } else {
            mHeadlineLabel.setText(headline);
        }
        // Empty details leave the description with whatever text it already had.
        if (!TextUtils.isEmpty(details)) {
            mDescriptionLabel.setText(details);
        }
    }

    /**
     * Follows the same rules as the Spanned overload, for plain strings.
     */
    public void setDisplayValues(String headline, String details) {
        if (TextUtils.isEmpty(headline)) {
            mHeadlineLabel.setVisibility(View.GONE);
        } else {
            mHeadlineLabel.setText(headline);
        }
        if (!TextUtils.isEmpty(details)) {
            mDescriptionLabel.setText(details);
        }
    }

}
