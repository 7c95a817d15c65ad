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
                .selectedTimeRange().a(-1).E();

        prefs.edit()
                .selectedDate().a().E();


        prefs.edit()
                .channelEpgTimeRange().a(-1).E();

        prefs.edit()
                .channelEpgDate().a().E();
    }
}
