/*
 * Static checks that classify a category label by exact, case-sensitive match against fixed German
 * strings. `isTopCategory` accepts the three service labels plus the "Shoppen & Schlemmen" group
 * label. `isShoppenSchlemmenCategory` matches that group's subcategory labels. Null or unknown
 * input returns false, because each comparison calls `equals` on the literal.
 */
package de.welletix.bahnhoflive.util;

public class CategoryHelper {
    public static boolean isTopCategory(String category){
        if("Shoppen & Schlemmen".equals(category)
        || "Info & Services".equals(category)
        || "Anschlussmobilit\u00e4t".equals(category)
        || "Mobilit\u00e4t & Handicap".equals(category)
                ){
            return true;
        }else {
            return false;
        }
    }

    /**
     * True for exactly the top categories other than "Shoppen & Schlemmen".
     */
    public static boolean isServiceCategory(String category){
        if( "Info & Services".equals(category)
                || "Anschlussmobilit\u00e4t".equals(category)
                || "Mobilit\u00e4t & Handicap".equals(category)
                ){
            return true;
        }else {
            return false;
        }
    }

    public static boolean isShoppenSchlemmenCategory(String category){
        if( "B\u00e4ckereien".equals(category)
                || "Shops".equals(category)
                || "Presse & Buch".equals(category)
                || "Lebensmittel".equals(category)
                || "Gastronomie".equals(category)
                || "Reiseb\u00fcro".equals(category)
                || "Gesundheit & Pflege".equals(category)
                || "Dienstleistungen".equals(category)
                ){
            return true;
        }else {
            return false;
        }
    }
}
