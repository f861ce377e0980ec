package unnamed;

/**
 * One splash ad of {@link SplashData}: its image, the time window it may be shown in (seconds),
 * how long it is shown and the page it links to.
 */
public class SplashItem {

    private int imageId;
    private long startTime;
    private long endTime;
    private String imageName;
    private String imageUrl;
    /** The disk-cache key of the downloaded image: the hash of imageUrl. */
    private String cacheKey;
    /** Seconds the ad is shown. */
    private int flashTime;
    /** 1 when the ad links to detailedUrl. */
    private int detailed;
    private String detailedUrl;

    public int getImageId() { return imageId; }
    public void setImageId(int imageId) { this.imageId = imageId; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getCacheKey() { return cacheKey; }
    public void setCacheKey(String cacheKey) { this.cacheKey = cacheKey; }
    public int getFlashTime() { return flashTime; }
    public void setFlashTime(int flashTime) { this.flashTime = flashTime; }
    public int getDetailed() { return detailed; }
    public void setDetailed(int detailed) { this.detailed = detailed; }
    public String getDetailedUrl() { return detailedUrl; }
    public void setDetailedUrl(String detailedUrl) { this.detailedUrl = detailedUrl; }
}
