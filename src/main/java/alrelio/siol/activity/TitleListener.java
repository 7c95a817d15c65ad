package alrelio.siol.activity;

/**
 * Marks the screens whose toolbar title follows the content they show (the main and search
 * screens). No callback of its own is used by the content.
 */
public interface TitleListener {
}
