package alrelio.siol;

/**
 * The application class the manifest names: AndroidAnnotations' subclass of AnalyticsTracker,
 * through which the generated classes reach the instance (getInstance) and the shared flags.
 */
public final class MyApplication_ extends AnalyticsTracker {
}
