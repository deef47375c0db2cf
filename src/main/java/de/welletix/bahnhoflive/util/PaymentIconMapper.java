/*
 * Maps a payment type label to a drawable resource id. Unknown labels fall back to a placeholder
 * icon.
 */
package de.welletix.bahnhoflive.util;

import de.welletix.bahnhoflive.R;

public class PaymentIconMapper {
    public static int getResourceForPaymentType(String paymentType){

        int resId;

        // Matching is exact and case-sensitive. A switch on a String throws `NullPointerException`
        // when `paymentType` is null.
        switch (paymentType){
            case "VISA" :resId=R.drawable.payment_visa;break;
            case "Master Card" :resId=R.drawable.payment_master_card;break;
            case "Amex" :resId=R.drawable.payment_amex;break;
            case "EC" :
            case "EC-Karte" :resId=R.drawable.payment_eckarte;break;
            case "Bar" :resId=R.drawable.payment_bar;break;
            default: resId=R.drawable.payment_placeholder;
        }

        return resId;
    }
}
