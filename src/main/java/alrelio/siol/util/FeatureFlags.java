/*
 * Answers on/off questions about app features. Each method other than isAvailable asks the
 * DefaultEpgCache singleton for its features on every call and checks whether they contain one
 * fixed key string, so nothing is stored here and a flag follows whatever the cache holds at that
 * moment. The key strings must stay in step with what the cache supplies, or the matching flag
 * reads as off. isAvailable is separate and depends only on the user's login state.
 */
package alrelio.siol.util;

import alrelio.siol.data.DefaultEpgCache;
import alrelio.siol.model.User;

public class FeatureFlags {

    /**
     * Needs a non-null user. The result is only the user's login state; the feature cache is not
     * consulted.
     */
    public static boolean isAvailable(User user) {
        return user.isLogged();
    }

    /**
     * Every flag below follows this pattern: a fresh lookup through the cache singleton, so the
     * answer can change between calls as the cache's features change.
     */
    public static boolean isHighlightsEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("izpostavljeno");
    }

    public static boolean isTvScheduleEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("tv_spored");
    }

    public static boolean isMyChoiceEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("moj_izbor");
    }

    public static boolean isMostWatchedNowEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("najbolj_gledano_trenutno");
    }

    public static boolean isMostWatchedReplayEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("najbolj_gledano_-_ogled_nazaj");
    }

    public static boolean isMostWatchedOnDemandEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("najbolj_gledano_-_na_zahtevo");
    }

    public static boolean isMyTvEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("moj_tv");
    }

    public static boolean isSearchEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("iskalnik");
    }

    public static boolean isRemoteEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("daljinec");
    }

    public static boolean isContentDetailsEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("dostop_do_podrobnosti_vsebin_oddaj");
    }

    public static boolean isRatingEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("ocenjevanje");
    }

    public static boolean isAddRemoveMyChoiceEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("dodaj_v_moj_izbor_/_odstrani");
    }

    public static boolean isTrailersEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("predvajanje_napovednikov");
    }

    public static boolean isCastEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("cast");
    }

    public static boolean isPlayOnTvEnabled() {
        return DefaultEpgCache.getInstance().getFeatures().contains("predvajaj_na_tvin");
    }
}
