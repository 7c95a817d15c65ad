/*
 * Keeps event categories and their genres in SQLite through one shared instance. saveAll walks a
 * guide response inside a single transaction and writes each category once and each genre once,
 * under a composite id that folds in its category. getUnlinkedCategoryIds lists the categories
 * that have no genre row as a comma-separated string, the form deleteByIds puts into an IN clause.
 * The static onCreate and onUpgrade build only the categories table.
 */
package alrelio.siol.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import alrelio.siol.dto.EventCategoryDto;
import alrelio.siol.dto.EventGenreDto;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.dto.TvGuideEventResponseDto;

public class CategoryDao {
    private static final String TAG = CategoryDao.class.getSimpleName();

    private static CategoryDao instance = null;

    public static final String[] COLUMNS = new String[]{
            "c_id",
            "name"
    };

    private TvGuideDatabase helper;

    private CategoryDao(TvGuideDatabase database) {
        this.helper = database;
    }

    /**
     * The first call's database is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static CategoryDao getInstance(TvGuideDatabase database) {
        if (instance == null) {
            instance = new CategoryDao(database);
        }

        return instance;
    }

    public static void onCreate(SQLiteDatabase database) {
        Log.d(TAG, "Creating categories database");
        database.execSQL("create table categories(c_id INTEGER PRIMARY KEY NOT NULL, name TEXT);");
        database.execSQL("CREATE UNIQUE INDEX categories_id_uindex ON categories (c_id);");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(CategoryDao.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Dropping and recreating discards every stored category, whatever versions are passed.
        database.execSQL("DROP TABLE IF EXISTS categories");
        onCreate(database);
    }

    private ContentValues toContentValues(EventCategoryDto category) {
        ContentValues values = new ContentValues();

        values.put("c_id", category.getId());
        values.put("name", category.getName());

        return values;
    }

    private ContentValues toGenreContentValues(EventGenreDto genre, int categoryId) {
        // Example: category 5 and genre 12 give g_id 5000012; ids stay distinct as long as genre
        // ids are below 1000000.
        ContentValues values = new ContentValues();
        // create unique Genre id
        values.put("g_id", (1000000 * categoryId) + genre.getId());
        values.put("name", genre.getName());
        values.put("cat_id", categoryId);

        return values;
    }

    public synchronized void saveAll(TvGuideEventResponseDto data) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // These lists only skip repeated inserts within one call; rows already in the table are
        // handled by CONFLICT_IGNORE.
        List<Integer> parsedCategories = new ArrayList<>();
        List<Integer> parsedGenres = new ArrayList<>();

        if(db == null) {
            return;
        }
        db.beginTransaction();
        try {
            // The response is iterated directly as events; an event without categories adds
            // nothing.
            for (TvGuideEventDto resp : data) {
                if (resp.getCategory() != null) {
                    for (EventCategoryDto category : resp.getCategory()) {
                        if (!parsedCategories.contains(category.getId())) {
                            // CONFLICT_IGNORE keeps the stored row when the id already exists, so
                            // a new name for that id is not written.
                            db.insertWithOnConflict("categories", null, toContentValues(category), SQLiteDatabase.CONFLICT_IGNORE);
                            parsedCategories.add(category.getId());
                        }

                        for (EventGenreDto genre : category.getGenre()) {
                            // parsedGenres holds composite ids, as the genre rows do, so the same
                            // raw genre id under another category is inserted for that category.
                            if (!parsedGenres.contains((1000000 * category.getId()) + genre.getId())) {
                                db.insertWithOnConflict("genres", null, toGenreContentValues(genre, category.getId()), SQLiteDatabase.CONFLICT_IGNORE);
                                parsedGenres.add((1000000 * category.getId()) + genre.getId());
                            }
                        }
                    }
                }
            }
            // The transaction is marked only after every insert, so an exception in the loop rolls
            // back all rows of this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized String getCategoryName(int categoryId) {
        String result = "";
        SQLiteDatabase db = helper.getReadableDatabase();

        if(db == null) {
            return result;
        }

        // The id is bound as a parameter; with no matching row the method returns the empty
        // string.
        Cursor cursor = db.rawQuery("SELECT name FROM categories WHERE c_id = ?", new String[]{String.valueOf(categoryId)});
        if (cursor != null) {
            // moveToNext on a fresh cursor lands on the first row, and only that row's name is
            // read.
            if (cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        }

        return result;
    }

    public synchronized String getUnlinkedCategoryIds() {
        StringBuilder sb = new StringBuilder();
        SQLiteDatabase db = helper.getReadableDatabase();

        if(db == null) {
            return sb.toString();
        }

        // The left join keeps the categories that have no genre row, whose cat_id is then null.
        Cursor cursor = db.rawQuery("SELECT c.c_id FROM categories c LEFT JOIN genres g ON c.c_id = g.cat_id WHERE cat_id IS NULL", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    sb.append(cursor.getInt(cursor.getColumnIndex("c_id")));
                    // isLast keeps the separator off the final id, so ids 3 and 7 give "3,7".
                    if (!cursor.isLast()) {
                        sb.append(",");
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return sb.toString();
    }

    public synchronized void deleteByIds(String ids) {
        SQLiteDatabase db = helper.getWritableDatabase();

        if(db ==  null) {
            return;
        }

        db.beginTransaction();

        try {
            // ids is placed verbatim in the IN list, so it must be comma-separated ids such as
            // "3,7".
            db.delete("categories", String.format("%s IN (%s)", "c_id", ids), null);
            db.setTransactionSuccessful();
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
            }
        }
    }

}
