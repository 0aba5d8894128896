/*
 * Holds one verse's numeric id, title and text, filled either through the three-argument
 * constructor or through the setters after the empty constructor; values are stored and returned
 * as given, with no checks.
 */
package com.fenvidex.tohitapu;

public class Verse
{
    private int verseId;
    private String verseTitle;
    private String verseText;

    public Verse()
    {
        // Empty constructor
    }
    /**
     * Assigns all three fields at once; null strings are kept as null.
     */
    public Verse(int verseId, String verseTitle, String verseText)
    {
        this.verseId = verseId;
        this.verseTitle = verseTitle;
        this.verseText = verseText;
    }

    // Setters
    public void setVerseId(int verseId)
    {
        this.verseId = verseId;
    }
    public void setVerseTitle(String verseTitle)
    {
        this.verseTitle = verseTitle;
    }
    public void setVerseText(String verseText)
    {
        this.verseText = verseText;
    }

    // Getters
    public String getVerseTitle()
    {
        return verseTitle;
    }
    public String getVerseText()
    {
        return verseText;
    }
    public int getVerseId()
    {
        return verseId;
    }
}
