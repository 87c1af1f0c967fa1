/*
 * Formats an agent name and a fixed version string as "name/version (Android)".
 */
package be.jalrato.daisyonlineandroid.app.core.service;

public class UserAgent {
    private String agentName;
    private String versionName;

    public UserAgent(String agentName) {
        this.agentName = agentName;
        this.versionName = "5.12.15";
    }
    @Override
    public String toString() {
        return String.format("%s/%s (Android)", agentName, versionName);
    }
}
