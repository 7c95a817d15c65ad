/*
 * Builds a channel from the current row of a channels cursor. Each column is read by name, and the
 * two catch-up flags keep SQL NULL as a null Integer.
 */
package alrelio.siol.dto;

import android.database.Cursor;

import java.io.Serializable;

/**
 * One channel of the channel list, as the channels API sends it and as the channels table stores
 * it (c_id, name, ord, logo, catchup_tvin, catchup_box, category).
 */
public class ChannelDto implements Serializable {
    private static final long serialVersionUID = 2652455532436016370L;
    private String id;
    private String name;
    private int sort;
    private String img;
    private Integer catchupTvin;
    private Integer catchupBox;
    private String category;

    /**
     * The cursor must already be on a row. A column missing from the query gives index -1, and the
     * read then fails.
     */
    public ChannelDto(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex("c_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        sort = cursor.getInt(cursor.getColumnIndex("ord"));
        img = cursor.getString(cursor.getColumnIndex("logo"));
        catchupTvin = intOrNull(cursor, cursor.getColumnIndex("catchup_tvin"));
        catchupBox = intOrNull(cursor, cursor.getColumnIndex("catchup_box"));
        category = cursor.getString(cursor.getColumnIndex("category"));
    }

    /**
     * Checking isNull first stops a NULL flag from coming back as a number. An empty catch-up
     * column gives null, not 0.
     */
    private static Integer intOrNull(Cursor cursor, int column) {
        return cursor.isNull(column) ? null : cursor.getInt(column);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    public String getImg() {
        return img;
    }

    public Integer getCatchupTvin() {
        return catchupTvin;
    }

    public Integer getCatchupBox() {
        return catchupBox;
    }

    public String getCategory() {
        return category;
    }
}
