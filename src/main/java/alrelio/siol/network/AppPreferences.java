/*
 * Typed access to the private SharedPreferences file MyPrefs, covering filters, dates, reminders,
 * shortcuts and the connected box. Each getter returns a field object bound to one key and a
 * default, read later with get or getOr. edit() returns a PreferencesEditor whose methods return
 * chainable editor fields for put or remove, followed by apply. A getter and an editor method meet
 * only through the same key string, so a read sees a write only when both spell the key the same
 * way.
 */
package alrelio.siol.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.androidannotations.api.sharedpreferences.StringSetPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringSetPrefField;

public final class AppPreferences extends SharedPreferencesHelper {

    /**
     * Every instance opens the same file in private mode, so separate instances see each other's
     * saved values.
     */
    public AppPreferences(Context context) {
        super(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
    }

    /**
     * Returns a new editor on each call; values reach storage when the chain ends in apply.
     */
    public PreferencesEditor edit() {
        return new PreferencesEditor(getSharedPreferences());
    }

    /**
     * String defaults here are empty, numeric ones zero and boolean ones false, except where noted
     * below.
     */
    public StringPrefField getSelectedCategoryItems() {
        return stringField("selectedCategoryItems", "");
    }
    public LongPrefField getSelectedDate() {
        return longField("selectedDate", 0L);
    }
    public BooleanPrefField isPersonalFilterSelected() {
        return booleanField("isPersonalFilterSelected", false);
    }
    public BooleanPrefField isFilterAnyTimeSelected() {
        return booleanField("isFilterAnyTimeSelected", false);
    }
    public BooleanPrefField isFilterAnyTimeSelectedChannelEpg() {
        return booleanField("isFilterAnyTimeSelectedChannelEpg", false);
    }
    public BooleanPrefField hidePreviousShows() {
        return booleanField("hidePreviousShows", false);
    }
    public LongPrefField getLastMainActivityPause() {
        return longField("lastMainActivityPause", 0L);
    }
    public LongPrefField getChannelEpgDate() {
        return longField("channelEpgDate", 0L);
    }
    /**
     * Reads the key channelListSelectedItem; the editor's channelCategory writes the same key.
     */
    public StringPrefField channelCategory() {
        return stringField("channelListSelectedItem", "");
    }
    public StringPrefField getTempSelectedGenres() {
        return stringField("tempSelectedGenres", "");
    }
    public StringPrefField getBeforeSavedSelectedGenres() {
        return stringField("beforeSavedSelectedGenres", "");
    }
    public StringPrefField getSelectedPersonalFilterItems() {
        return stringField("selectedPersonalFilterItems", "");
    }
    /**
     * Reads favoritesOnly, while the editor writes activeFavoritesOnly, so the two hold separate
     * values.
     */
    public BooleanPrefField favoritesOnly() {
        return booleanField("favoritesOnly", false);
    }
    /**
     * The one boolean here that defaults to true.
     */
    public BooleanPrefField showSeparator() {
        return booleanField("showSeparator", true);
    }
    /**
     * Read when connecting a box to choose q=hd or q=sd for the channel request; false means
     * standard quality.
     */
    public BooleanPrefField isSelectedHdQuality() {
        return booleanField("selectedHdQuality", false);
    }
    public BooleanPrefField showFloatingActionButton() {
        return booleanField("showFloatingActionButton", false);
    }
    public IntPrefField getSelectedTvReminder() {
        return intField("selectedTvReminder", 0);
    }
    public IntPrefField getSelectedVodReminder() {
        return intField("selectedVodReminder", 0);
    }
    public BooleanPrefField isRemoteInShortcuts() {
        return booleanField("isRemoteInShortcuts", false);
    }
    public BooleanPrefField redrawBottomMenu() {
        return booleanField("redrawBottomMenu", false);
    }

    /**
     * Holds the MAC of the last connected box; RemoteFragment compares it with each box's
     * upper-case MAC to reconnect.
     */
    public StringPrefField getConnectedDeviceMac() {
        return stringField("connectedDeviceMac", "");
    }
    public StringPrefField getConnectedDeviceSSID() {
        return stringField("connectedDeviceSSID", "");
    }

    /**
     * No editor method in this class writes this key.
     */
    public BooleanPrefField wasIntroShown() {
        return booleanField("wasIntroShown", false);
    }

    public LongPrefField getCurrentBoxFoundTime() {
        return longField("currentBoxFoundTime", 0L);
    }

    /**
     * When no set is stored, each call builds a new default set of five shortcut labels, each
     * starting with a digit.
     */
    public StringSetPrefField getSelectedShortcuts() {
        return stringSetField("selectedShortcuts",
                new HashSet(Arrays.asList(new String[]{"0Izpostavljeno", "1TV-spored", "4Moj TV", "2Moj izbor",
                "3Najbolj gledano"})));
    }

    /**
     * Unlike the other int settings, this one defaults to 1.
     */
    public IntPrefField getPreferredCardType() {
        return intField("preferredCardType", 1);
    }

    public StringPrefField getCurrentUser() {
        return stringField("currentUser", "");
    }

    /**
     * Each method returns a field whose put or remove returns this editor, so several writes can
     * be chained before one apply.
     */
    public static final class PreferencesEditor extends EditorHelper<PreferencesEditor> {

        PreferencesEditor(SharedPreferences preferences) {
            super(preferences);
        }

        /**
         * This key has no getter in this class.
         */
        public StringPrefEditorField<PreferencesEditor> selectedEpgGenreItems() {
            return stringField("selectedEpgGenreItems");
        }
        public StringPrefEditorField<PreferencesEditor> selectedCategoryItems() {
            return stringField("selectedCategoryItems");
        }
        /**
         * Stored under the key spelled selectedTimeRage, so any reader must use that exact
         * spelling; PrefsUtil sets it to -1.
         */
        public IntPrefEditorField<PreferencesEditor> selectedTimeRange() {
            return intField("selectedTimeRage");
        }
        public LongPrefEditorField<PreferencesEditor> selectedDate() {
            return longField("selectedDate");
        }
        public StringPrefEditorField<PreferencesEditor> selectedPersonalFilterItems() {
            return stringField("selectedPersonalFilterItems");
        }
        public BooleanPrefEditorField<PreferencesEditor> isPersonalFilterSelected() {
            return booleanField("isPersonalFilterSelected");
        }
        public BooleanPrefEditorField<PreferencesEditor> isFilterAnyTimeSelected() {
            return booleanField("isFilterAnyTimeSelected");
        }
        public BooleanPrefEditorField<PreferencesEditor> isFilterAnyTimeSelectedChannelEpg() {
            return booleanField("isFilterAnyTimeSelectedChannelEpg");
        }
        public BooleanPrefEditorField<PreferencesEditor> hidePreviousShows() {
            return booleanField("hidePreviousShows");
        }
        /**
         * Writes activeFavoritesOnly, a different key from the one the favoritesOnly getter reads.
         */
        public BooleanPrefEditorField<PreferencesEditor> activeFavoritesOnly() {
            return booleanField("activeFavoritesOnly");
        }
        public LongPrefEditorField<PreferencesEditor> lastMainActivityPause() {
            return longField("lastMainActivityPause");
        }

        public StringPrefEditorField<PreferencesEditor> channelEpgCategoryItems() {
            return stringField("channelEpgCategoryItems");
        }
        /**
         * Like selectedTimeRange, this key is spelled channelEpgTimeRage.
         */
        public IntPrefEditorField<PreferencesEditor> channelEpgTimeRange() {
            return intField("channelEpgTimeRage");
        }
        public LongPrefEditorField<PreferencesEditor> channelEpgDate() {
            return longField("channelEpgDate");
        }

        /**
         * Same key as the channelCategory getter: channelListSelectedItem.
         */
        public StringPrefEditorField<PreferencesEditor> channelCategory() {
            return stringField("channelListSelectedItem");
        }
        public StringPrefEditorField<PreferencesEditor> tempSelectedGenres() {
            return stringField("tempSelectedGenres");
        }
        public StringPrefEditorField<PreferencesEditor> beforeSavedSelectedGenres() {
            return stringField("beforeSavedSelectedGenres");
        }
        public BooleanPrefEditorField<PreferencesEditor> selectedHdQuality() {
            return booleanField("selectedHdQuality");
        }
        public BooleanPrefEditorField<PreferencesEditor> showFloatingActionButton() {
            return booleanField("showFloatingActionButton");
        }
        public IntPrefEditorField<PreferencesEditor> selectedTvReminder() {
            return intField("selectedTvReminder");
        }
        public IntPrefEditorField<PreferencesEditor> selectedVodReminder() {
            return intField("selectedVodReminder");
        }
        public BooleanPrefEditorField<PreferencesEditor> isRemoteInShortcuts() {
            return booleanField("isRemoteInShortcuts");
        }
        public BooleanPrefEditorField<PreferencesEditor> redrawBottomMenu() {
            return booleanField("redrawBottomMenu");
        }

        /**
         * connectDevice stores the box MAC here, as returned by BoxIdentity.getMac.
         */
        public StringPrefEditorField<PreferencesEditor> connectedDeviceMac() {
            return stringField("connectedDeviceMac");
        }
        /**
         * connectDevice stores the current Wi-Fi SSID here next to the MAC.
         */
        public StringPrefEditorField<PreferencesEditor> connectedDeviceSSID() {
            return stringField("connectedDeviceSSID");
        }

        public LongPrefEditorField<PreferencesEditor> currentBoxFoundTime() {
            return longField("currentBoxFoundTime");
        }

        /**
         * Writes the whole set for the key; the getter's default set applies only while nothing is
         * stored.
         */
        public StringSetPrefEditorField<PreferencesEditor> selectedShortcuts() {
            return stringSetField("selectedShortcuts");
        }

        public IntPrefEditorField<PreferencesEditor> preferredCardType() {
            return intField("preferredCardType");
        }

        public StringPrefEditorField<PreferencesEditor> currentUser() {
            return stringField("currentUser");
        }

        /**
         * No getter in this class reads this key.
         */
        public LongPrefEditorField<PreferencesEditor> lastLivescoreUpdate() {
            return longField("lastLivescoreUpdate");
        }
    }

}
