package alrelio.siol.network;

public class PrefsUtil {

    /**
     * Resets the selected time ranges to -1 and removes the selected dates
     * of the EPG and of the channel EPG.
     */
    public static void commitAll(AppPreferences prefs) {
        // Each field is written with its own editor and commit, so a failure part-way leaves
        // earlier fields already reset.
        prefs.edit()
                .selectedTimeRange().put(-1).apply();

        prefs.edit()
                .selectedDate().remove().apply();


        prefs.edit()
                .channelEpgTimeRange().put(-1).apply();

        prefs.edit()
                .channelEpgDate().remove().apply();
    }
}
