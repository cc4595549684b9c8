/*
 * Lists the store targets, each with its own "more apps" page name, prompt page name and
 * share-link prefix. The page names are appended to the shared BASE_URL. CURRENT selects the
 * active target and starts as the first constant.
 */
package com.dornelio.util;

public enum PublisherType {
    Google("more.php", "prompt2.php",
            "https://play.google.com/store/apps/details?id="), Amazon(
            "more-amazon.php", "prompt-amazon.php",
            "http://www.amazon.com/gp/mas/dl/android?p="),;
    public static final String BASE_URL = "http://moreapps.gamestudio.example/games/";
    /**
     * Not final, so any code can switch the active target at run time.
     */
    public static PublisherType CURRENT = Google;
    String _morePage;
    String _promptPage;
    String _sharePrefix;

    public static final String BASE_URL_FOR_IMG = "http://static.gamestudio.example/games/";

    PublisherType(String morePage, String promptPage, String sharePrefix) {
        _morePage = morePage;
        _promptPage = promptPage;
        _sharePrefix = sharePrefix;
    }

    /**
     * For the first constant, this gives BASE_URL followed by "more.php".
     */
    public String getMoreUrl() {
        return BASE_URL + _morePage;
    }

    public String getPromptUrl() {
        return BASE_URL + _promptPage;
    }

    public String getSharePrefix() {
        return _sharePrefix;
    }
}
