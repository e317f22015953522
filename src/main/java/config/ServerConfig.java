package config;

/**
 * Where the rate server is. The address comes from the system property calculator.rate.server
 * (such as http://127.0.0.1:8081) and is read on every call; without it the loopback default is
 * used.
 */
public final class ServerConfig {
    public static final String SERVER_PROPERTY = "calculator.rate.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8081";
    private static final ServerConfig INSTANCE = new ServerConfig();

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    private static String server() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /**
     * Rates of one pair, asked with the parameters src and dst.
     */
    public String getCurrencyRateUrl() {
        return server() + "/currency/rate";
    }

    /**
     * Rates and names of every currency the server knows.
     */
    public String getDefaultRateUrl() {
        return server() + "/currency/default";
    }
}
