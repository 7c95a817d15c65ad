package alrelio.siol.dto;

import android.database.Cursor;

/**
 * A genre of a guide event; read back from the genres table, its id is the stored g_id.
 */
public class EventGenreDto {
    private int id;
    private String name;

    /**
     * The cursor must be on a row of the genres table with g_id and name columns.
     */
    public EventGenreDto(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("g_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
