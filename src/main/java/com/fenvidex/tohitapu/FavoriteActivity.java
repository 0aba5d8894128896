/*
 * Fills the shared saved-list screen with rows of the favorites table, each carrying its title and
 * verse HTML. The delete-all button clears that table, and row deletes arrive on favorite_deleted.
 */
package com.fenvidex.tohitapu;

import android.widget.ArrayAdapter;

/**
 * The favourites, newest first; CustomFavoriteAdapter deletes, shares and opens them.
 */
public class FavoriteActivity extends SavedListActivity<FavoriteItem> {

    @Override
    String deletedAction() {
        return "favorite_deleted";
    }

    @Override
    void loadItems(DatabaseAccess databaseAccess) {
        for (Favorite favorite : databaseAccess.getFavorites()) {
            items.add(new FavoriteItem(favorite, title(databaseAccess, favorite), text(databaseAccess, favorite)));
        }
    }

    @Override
    ArrayAdapter<FavoriteItem> createAdapter() {
        return new CustomFavoriteAdapter(items, this);
    }

    @Override
    void deleteAll(DatabaseAccess databaseAccess) {
        databaseAccess.deleteAllFavorites();
    }
}
