package com.fenvidex.tohitapu;

/**
 * A history or bookmark row as its list shows it, with its title.
 */
public class HistoryItem extends History {
    private final String historyTitle;

    public HistoryItem(History history, String historyTitle) {
        super(history.getId(), history.getChapter(), history.getStartVerse(), history.getEndVerse(), history.getTimestamp());
        this.historyTitle = historyTitle;
    }

    public int getHistoryId() {
        return getId();
    }

    public String getHistoryTitle() {
        return historyTitle;
    }
}
