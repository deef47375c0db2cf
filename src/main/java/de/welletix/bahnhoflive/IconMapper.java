/*
 * Picks the drawable of a shopping-and-dining category name by comparing it with the VenueCategory
 * names in turn. The first equal name wins, and any other name gets the general icon.
 */
package de.welletix.bahnhoflive;

import de.welletix.bahnhoflive.model.VenueCategory;

/**
 * Icons of the shopping and dining categories.
 */
public class IconMapper {

    /**
     * The category's icon, a bitmap; an unknown name gives the general one.
     */
    public static int iconForShoppenSchlemmenType(String categoryName) {
        // equals is called on the constant, so a null name matches nothing and reaches the general
        // icon without an exception.
        if (VenueCategory.GASTRO.equals(categoryName)) {
            return R.drawable.shoppenschlemmen_gastronomie;
        } else if (VenueCategory.SHOPS.equals(categoryName)) {
            return R.drawable.shoppenschlemmen_shops;
        } else if (VenueCategory.BAECKEREIEN.equals(categoryName)) {
            return R.drawable.shoppenschlemmen_baeckereien;
        } else if (VenueCategory.DIENSTLEISTUNGEN.equals(categoryName)) {
            return R.drawable.shoppenschlemmen_dienstleistungen;
        } else if (VenueCategory.PRESSEBUCH.equals(categoryName)) {
            return R.drawable.shoppenschlemmen_presseundbuch;
        } else if (VenueCategory.LEBENSMITTEL.equals(categoryName)) {
            return R.drawable.shoppenschlemmen_lebensmittel;
        } else if (VenueCategory.GESUNDHEITPFLEGE.equals(categoryName)) {
            return R.drawable.shoppenschlemmen_gesundheitundpflege;
        }
        return R.drawable.shoppenschlemmen_allgemein;
    }
}
