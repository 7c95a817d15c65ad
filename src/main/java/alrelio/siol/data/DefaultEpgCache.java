/*
 * Final EpgCache subclass that declares no members, so all its behaviour is inherited.
 */
package alrelio.siol.data;

public final class DefaultEpgCache extends EpgCache {

}
