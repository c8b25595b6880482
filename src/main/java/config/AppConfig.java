package config;

/**
 * The app's build configuration.
 */
public class AppConfig {
}
