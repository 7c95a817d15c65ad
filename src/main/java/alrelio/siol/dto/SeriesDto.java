/*
 * Copies the season and episode numbers from a Series. A null Series leaves both at 0.
 */
package alrelio.siol.dto;

import java.io.Serializable;

import alrelio.siol.vod.model.Series;

/**
 * Season and episode numbers of an entry (0 when unknown).
 */
public class SeriesDto implements Serializable {
    private static final long serialVersionUID = -6802771349920389563L;
    private int season;
    private int episode;

    /**
     * Copies the numbers as plain ints, so later changes to the Series do not reach this object.
     */
    public SeriesDto(Series series) {
        if (series != null) {
            season = series.season;
            episode = series.episode;
        }
    }

    public int getSeason() {
        return season;
    }

    public int getEpisode() {
        return episode;
    }
}
