/*
 * Records one SDK file with its name, MD5, SDK name, versions and status. It is built only through
 * FileInfoBuilder, whose values the private constructor copies, and it has no setters.
 */
package unnamed;

/**
 * A file of an SDK as one row of FileTable records it.
 */
public class FileInfo {
  private String filename;
  private String md5;
  private String sdkName;
  private String version;
  private String dynamicVersion;
  private String status;

  private FileInfo(FileInfoBuilder builder) {
    this.filename = builder.filename;
    this.md5 = builder.md5;
    this.sdkName = builder.sdkName;
    this.version = builder.version;
    this.dynamicVersion = builder.dynamicVersion;
    this.status = builder.status;
  }

  public String getFilename() {
    return filename;
  }

  public String getMd5() {
    return md5;
  }

  public String getSdkName() {
    return sdkName;
  }

  public String getVersion() {
    return version;
  }

  public String getDynamicVersion() {
    return dynamicVersion;
  }

  public String getStatus() {
    return status;
  }

  public static class FileInfoBuilder {
    private String md5;
    private String sdkName;
    private String filename;
    private String version;
    private String dynamicVersion;
    private String status;

    /**
     * The arguments come in the order md5, sdkName, filename, which differs from FileInfo's field
     * order. Status stays null unless setStatus is called.
     */
    public FileInfoBuilder(String md5, String sdkName, String filename, String version, String dynamicVersion) {
      this.md5 = md5;
      this.sdkName = sdkName;
      this.filename = filename;
      this.version = version;
      this.dynamicVersion = dynamicVersion;
    }

    /**
     * Returns the builder so that calls chain: new FileInfoBuilder(...).setStatus(s).build().
     */
    public FileInfoBuilder setStatus(String status) {
      this.status = status;
      return this;
    }

    public FileInfo build() {
      // Each call makes a new FileInfo from the builder's current values, so a later setStatus
      // leaves objects already built unchanged.
      return new FileInfo(this);
    }
  }
}
