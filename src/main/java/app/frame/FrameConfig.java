/*
 * Holds a base URL, a list of URLs and a server name; baseUrl starts empty, urls stays null until
 * setUrls, and serverName has no setter.
 */
package app.frame;

public class FrameConfig {
    private String baseUrl = "";
    private String[] urls;
    private String serverName = "server";

    public String[] getUrls() {
        return urls;
    }

    public String getBaseUrl(){
        return baseUrl;
    }

    public String getServerName(){
        return serverName;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
