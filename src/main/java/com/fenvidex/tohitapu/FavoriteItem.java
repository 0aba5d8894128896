package com.fenvidex.tohitapu;

/**
 * A favorite as its list shows it: the row with its title and its verse text as HTML.
 */
public class FavoriteItem extends Favorite {
    private final String favoriteTitle;
    private final String favoriteText;

    public FavoriteItem(Favorite favorite, String favoriteTitle, String favoriteText) {
        super(favorite.getId(), favorite.getChapter(), favorite.getStartVerse(), favorite.getEndVerse(), favorite.getTimestamp());
        this.favoriteTitle = favoriteTitle;
        this.favoriteText = favoriteText;
    }

    public int getFavoriteId() {
        return getId();
    }

    public String getFavoriteTitle() {
        return favoriteTitle;
    }

    public String getFavoriteText() {
        return favoriteText;
    }
}
