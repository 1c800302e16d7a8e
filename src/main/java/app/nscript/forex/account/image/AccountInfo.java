package app.nscript.forex.account.image;

/**
 * One broker of the server list (server.php): its name, the demo and live licences, the demo and
 * live quote sockets (host, port, description) and its logo path, plus a live flag ("true" or
 * "false") telling which of the two sides the account uses. toString() joins the eleven values
 * with "<>" in that order, and the String[] constructor reads them back.
 */
public class AccountInfo {

    String name;
    String demoLicense;
    String liveLicense;
    String demoSocket;
    String liveSocket;
    String demoPort;
    String livePort;
    String demoDescription;
    String liveDescription;
    String image;
    String live = "false";

    public AccountInfo(String name, String demoLicense, String liveLicense, String demoSocket,
                       String liveSocket, String demoPort, String livePort, String demoDescription,
                       String liveDescription, String image) {
        this.name = name;
        this.demoLicense = demoLicense;
        this.liveLicense = liveLicense;
        this.demoSocket = demoSocket;
        this.liveSocket = liveSocket;
        this.demoPort = demoPort;
        this.livePort = livePort;
        this.demoDescription = demoDescription;
        this.liveDescription = liveDescription;
        this.image = image;
    }

    /**
     * Reads the values in toString() order. Missing values (String.split drops trailing empty
     * ones) become "", and a missing live flag "false".
     */
    public AccountInfo(String[] values) {
        this(at(values, 0), at(values, 1), at(values, 2), at(values, 3), at(values, 4),
                at(values, 5), at(values, 6), at(values, 7), at(values, 8), at(values, 9));
        String flag = at(values, 10);
        live = flag.isEmpty() ? "false" : flag;
    }

    private static String at(String[] values, int index) {
        return values != null && index < values.length && values[index] != null ? values[index] : "";
    }

    public String getName() {
        return name;
    }

    public String getDemoLicense() {
        return demoLicense;
    }

    public String getLiveLicense() {
        return liveLicense;
    }

    /**
     * The licence of the side the live flag selects.
     */
    public String getLicense() {
        return isLive() ? liveLicense : demoLicense;
    }

    /**
     * The demo quote socket's host.
     */
    public String getHost() {
        return demoSocket;
    }

    /**
     * The demo quote socket's port.
     */
    public String getPort() {
        return demoPort;
    }

    /**
     * The live quote socket's host.
     */
    public String getSecureHost() {
        return liveSocket;
    }

    /**
     * The live quote socket's port.
     */
    public String getSecurePort() {
        return livePort;
    }

    public String getDemoDescription() {
        return demoDescription;
    }

    public String getLiveDescription() {
        return liveDescription;
    }

    /**
     * The logo's path under the base URL, or "".
     */
    public String getImage() {
        return image;
    }

    /**
     * "true" for a live account, "false" for a demo one.
     */
    public String getLiveFlag() {
        return live;
    }

    public void setLiveFlag(String live) {
        this.live = live;
    }

    boolean isLive() {
        return "true".equals(live);
    }

    @Override
    public String toString() {
        return name + "<>" + demoLicense + "<>" + liveLicense + "<>" + demoSocket + "<>" + liveSocket + "<>"
                + demoPort + "<>" + livePort + "<>" + demoDescription + "<>" + liveDescription + "<>"
                + image + "<>" + live;
    }
}
