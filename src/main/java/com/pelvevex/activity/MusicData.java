/*
 * Holds one audio track's metadata as public fields; the adapter reads them for display and
 * actions, and its rename builds a new instance rather than changing Title.
 */
package com.pelvevex.activity;

public class MusicData {
    public String Album, Title, Artist, _Data, Composer;
    public long Id, Artist_id, Album_id;
    public int Duration, Year, Track;

    /**
     * Parameter order differs from field order: duration comes before trackNumber, and datas fills
     * _Data.
     */
    public MusicData(long id, String title, String artist, String album, int duration, int trackNumber, long artist_id, long album_id, String datas, int year, String composer) {
        this.Id = id;
        this.Title = title;
        this.Artist = artist;
        this.Album = album;
        this.Duration = duration;
        this.Track = trackNumber;
        this.Artist_id = artist_id;
        this.Album_id = album_id;
        this._Data = datas;
        this.Year = year;
        Composer = composer;
    }
}
