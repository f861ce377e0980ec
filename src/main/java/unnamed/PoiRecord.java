/*
 * Mutable record for a place: key, score and rank, name and address parts, contact data,
 * coordinates, photo, creation time and status, plus display fields and a short query history.
 * Some accessors read fields under other names: getPoiId returns description, getPoiType returns
 * rank, getInfoText returns subtitle, getDisplayAddress returns street, getDistrict returns
 * region, and getTypeLabel and getLabel both return label. Many fields have only a getter, so they
 * keep their Java defaults of null, 0 or false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PoiRecord {

    private Long key;
    /**
     * Fields up to status start as empty strings or zeros, while key and the fields from title on
     * start at Java defaults; both constructors then set enabled, history and createdAt.
     */
    private int score = 0;
    private int rank = 0;
    private String name = "";
    private String city = "";
    private String street = "";
    private String description = "";
    private String phone = "";
    private double latitude = 0;
    private double longitude = 0;
    private String photo = "";
    private Date createdAt;
    private int status = 0;
    private String title;
    private boolean enabled;
    private boolean visible;
    private String subtitle;
    private int rating;
    private String region;
    private String country;
    private String postcode;
    private int floor;
    private String website;
    private int votes;
    private String email;
    private String mobile;
    private String label;
    private List<PoiRecord> children;
    private List<String> history;
    private String customAddress;
    private int customAddressColor;
    private int addressMode;
    private String buttonText;
    private int columnCount;
    private String shortName;
    /**
     * Upper bound on the history length, kept by addToHistory.
     */
    private final int maxHistory =3;

    /**
     * A new record starts enabled, with an empty history and createdAt set to the time of
     * construction.
     */
    public PoiRecord() {
        this.enabled = true;
        this.history = new ArrayList<>();
        this.createdAt = new Date();
    }

    /**
     * createdAt is first set to the current time and then replaced by the argument, so a null
     * argument leaves it null. The other arguments are stored as given, with no checks, and the
     * Date is kept by reference.
     */
    public PoiRecord(Long key, int score, int rank, String name, String city, String street, String description,
        String phone, double latitude, double longitude, String photo, Date createdAt, int status) {
        this.enabled = true;
        this.history = new ArrayList<>();
        this.createdAt = new Date();
        this.key = key;
        this.score = score;
        this.rank = rank;
        this.name = name;
        this.city = city;
        this.street = street;
        this.description = description;
        this.phone = phone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.photo = photo;
        this.createdAt = createdAt;
        this.status = status;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * enabled has no setter, so this stays true for every record after construction.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setVisible(boolean flag) {
        this.visible = flag;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getRating() {
        return this.rating;
    }

    public String getRegion() {
        return this.region;
    }

    public String getCountry() {
        return this.country;
    }

    public String getPostcode() {
        return this.postcode;
    }

    public int getFloor() {
        return this.floor;
    }

    public String getWebsite() {
        return this.website;
    }

    public int getVotes() {
        return this.votes;
    }

    public String getEmail() {
        return this.email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The POI id of a tip, kept in description (as stored in the history table).
     */
    public String getPoiId() {
        return this.description;
    }

    /**
     * The tip's source as rank: 1 POI, 2 bus station, 3 bus line, 4 district.
     */
    public int getPoiType() {
        return this.rank;
    }

    public String getTypeLabel() {
        return this.label;
    }

    /**
     * The subtitle shown after the name.
     */
    public String getInfoText() {
        return this.subtitle;
    }

    /**
     * "city-district" as built from a tip.
     */
    public String getDisplayAddress() {
        return this.street;
    }

    public String getDistrict() {
        return this.region;
    }

    /**
     * Row options a tip does not carry; they keep their defaults (no custom address, button or
     * short name, address mode 0, default column count).
     */
    public String getCustomAddress() {
        return this.customAddress;
    }

    public int getCustomAddressColor() {
        return this.customAddressColor;
    }

    public int getAddressMode() {
        return this.addressMode;
    }

    public String getButtonText() {
        return this.buttonText;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public String getShortName() {
        return this.shortName;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Nothing in this class assigns children, so this returns null.
     */
    public List<PoiRecord> getChildren() {
        return this.children;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect what addToHistory
     * works on.
     */
    public List<String> getHistory() {
        return this.history;
    }

    /**
     * Moves a query to the front as the most recent entry: an equal entry is removed first so no
     * duplicates remain, and the list is cut back to maxHistory. For example, adding b to [a, b,
     * c] gives [b, a, c], and then adding d gives [d, b, a] once the fourth entry is dropped. A
     * null query throws NullPointerException if the history is not empty, since equals is called
     * on it.
     */
    public void addToHistory(String query) {
        for (int i = 0; i < this.history.size(); i++) {
            if (query.equals(this.history.get(i))) {
                this.history.remove(i);
                break;
            }
        }

        this.history.add(0, query);
        // After one add to a list that was within the limit, a single removal at index maxHistory
        // brings it back to the limit.
        if (this.history.size() > this.maxHistory) {
            this.history.remove(this.maxHistory);
        }
    }
}
