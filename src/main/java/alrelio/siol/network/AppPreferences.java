package alrelio.siol.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;

import org.a.a.b.c_2;
import org.a.a.b.d;
import org.a.a.b.e;
import org.a.a.b.f;
import org.a.a.b.g;
import org.a.a.b.h;
import org.a.a.b.i;
import org.a.a.b.l;
import org.a.a.b.m;
import org.a.a.b.n;
import org.a.a.b.o;
import org.a.a.b.p;

/**
 * Backed by the "MyPrefs" file in private mode (0). Read keys must match the editor keys exactly
 * for a value to round-trip.
 */
public final class AppPreferences extends l {

    public AppPreferences(Context context) {
        // Uses the given context only here; no reference to it is kept.
        super(context.getSharedPreferences("MyPrefs",0));
    }

    /**
     * Each call makes a new editor, so changes from separate edit() calls are committed
     * separately.
     */
    public PreferencesEditor edit() {
        return new PreferencesEditor(z());
    }

    public n getSelectedCategoryItems() {
        return a("selectedCategoryItems", "");
    }
    public i getSelectedDate() {
        return a("selectedDate", 0L);
    }
    public d isPersonalFilterSelected() {
        return a("isPersonalFilterSelected", false);
    }
    public d isFilterAnyTimeSelected() {
        return a("isFilterAnyTimeSelected", false);
    }
    public d isFilterAnyTimeSelectedChannelEpg() {
        return a("isFilterAnyTimeSelectedChannelEpg", false);
    }
    public d hidePreviousShows() {
        return a("hidePreviousShows", false);
    }
    public i getLastMainActivityPause() {
        return a("lastMainActivityPause", 0L);
    }
    public i getChannelEpgDate() {
        return a("channelEpgDate", 0L);
    }
    public n getChannelListSelectedItem() {
        return a("channelListSelectedItem", "");
    }
    public n getTempSelectedGenres() {
        return a("tempSelectedGenres", "");
    }
    public n getBeforeSavedSelectedGenres() {
        return a("beforeSavedSelectedGenres", "");
    }
    public d isSelectedHdQuality() {
        return a("selectedHdQuality", false);
    }
    public d showFloatingActionButton() {
        return a("showFloatingActionButton", false);
    }
    public g getSelectedTvReminder() {
        return a("selectedTvReminder", 0);
    }
    public g getSelectedVodReminder() {
        return a("selectedVodReminder", 0);
    }
    public d isRemoteInShortcuts() {
        return a("isRemoteInShortcuts", false);
    }
    public d redrawBottomMenu() {
        return a("redrawBottomMenu", false);
    }

    public n getConnectedDeviceMac() {
        return a("connectedDeviceMac", "");
    }
    public n getConnectedDeviceSSID() {
        return a("connectedDeviceSSID", "");
    }

    public d wasIntroShown() {
        return a("wasIntroShown", false);
    }

    public i getCurrentBoxFoundTime() {
        return a("currentBoxFoundTime", 0L);
    }

    public p getSelectedShortcuts() {
        // Defaults apply only while the key is unset; the leading digit in each entry looks like
        // an ordering prefix, so keep it when adding entries.
        return a("selectedShortcuts",
                new HashSet(Arrays.asList(new String[]{"0Izpostavljeno", "1TV-spored", "4Moj TV", "2Moj izbor",
                "3Najbolj gledano"})));
    }

    public g getPreferredCardType() {
        // Defaults to 1 when the card type was never saved.
        return a("preferredCardType", 1);
    }

    public n getCurrentUser() {
        return a("currentUser", "");
    }

    public static final class PreferencesEditor extends e<PreferencesEditor> {

        PreferencesEditor(SharedPreferences preferences) {
            super(preferences);
        }

        public m<PreferencesEditor> selectedEpgGenreItems() {
            return b("selectedEpgGenreItems");
        }
        public m<PreferencesEditor> selectedCategoryItems() {
            return b("selectedCategoryItems");
        }
        public f<PreferencesEditor> selectedTimeRange() {
            // Written under "selectedTimeRage"; no getter here reads that key, so renaming it
            // orphans stored values.
            return a("selectedTimeRage");
        }
        public h<PreferencesEditor> selectedDate() {
            // Same key that getSelectedDate reads, so clearing here resets that getter to 0.
            return e("selectedDate");
        }
        public m<PreferencesEditor> selectedPersonalFilterItems() {
            return b("selectedPersonalFilterItems");
        }
        public c_2<PreferencesEditor> isPersonalFilterSelected() {
            return d("isPersonalFilterSelected");
        }
        public c_2<PreferencesEditor> isFilterAnyTimeSelected() {
            return d("isFilterAnyTimeSelected");
        }
        public c_2<PreferencesEditor> isFilterAnyTimeSelectedChannelEpg() {
            return d("isFilterAnyTimeSelectedChannelEpg");
        }
        public c_2<PreferencesEditor> hidePreviousShows() {
            return d("hidePreviousShows");
        }
        public h<PreferencesEditor> lastMainActivityPause() {
            return e("lastMainActivityPause");
        }

        public m<PreferencesEditor> channelEpgCategoryItems() {
            return b("channelEpgCategoryItems");
        }
        public f<PreferencesEditor> channelEpgTimeRange() {
            // Stored as "channelEpgTimeRage", spelled like selectedTimeRange's key; keep both as
            // they are.
            return a("channelEpgTimeRage");
        }
        public h<PreferencesEditor> channelEpgDate() {
            return e("channelEpgDate");
        }

        public m<PreferencesEditor> channelListSelectedItem() {
            return b("channelListSelectedItem");
        }
        public m<PreferencesEditor> tempSelectedGenres() {
            return b("tempSelectedGenres");
        }
        public m<PreferencesEditor> beforeSavedSelectedGenres() {
            return b("beforeSavedSelectedGenres");
        }
        public c_2<PreferencesEditor> selectedHdQuality() {
            return d("selectedHdQuality");
        }
        public c_2<PreferencesEditor> showFloatingActionButton() {
            return d("showFloatingActionButton");
        }
        public f<PreferencesEditor> selectedTvReminder() {
            return a("selectedTvReminder");
        }
        public f<PreferencesEditor> selectedVodReminder() {
            return a("selectedVodReminder");
        }
        public c_2<PreferencesEditor> isRemoteInShortcuts() {
            return d("isRemoteInShortcuts");
        }
        public c_2<PreferencesEditor> redrawBottomMenu() {
            return d("redrawBottomMenu");
        }

        public m<PreferencesEditor> connectedDeviceMac() {
            return b("connectedDeviceMac");
        }
        public m<PreferencesEditor> connectedDeviceSSID() {
            return b("connectedDeviceSSID");
        }

        public h<PreferencesEditor> currentBoxFoundTime() {
            return e("currentBoxFoundTime");
        }

        public o<PreferencesEditor> selectedShortcuts() {
            return c("selectedShortcuts");
        }

        public f<PreferencesEditor> preferredCardType() {
            return a("preferredCardType");
        }

        public m<PreferencesEditor> currentUser() {
            return b("currentUser");
        }

        public h<PreferencesEditor> lastLivescoreUpdate() {
            // Only written here; no getter reads this key.
            return e("lastLivescoreUpdate");
        }
    }

}
