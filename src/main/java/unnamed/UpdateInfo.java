/*
 * Public-field holder for version, title, message and url; dismissed starts false.
 */
package unnamed;

public class UpdateInfo {
    public String version;
    public String title;
    public String message;
    public String url;
    public boolean dismissed = false;
}
