/*
 * Judges a position fix from two NMEA-style sentences. The constructor runs parse once: it checks
 * the XOR checksum of the fix sentence, takes latitude and longitude from the last fields before
 * the checksum, then requires a GGA sentence with 15 fields, non-empty position fields and good
 * signal values. isValid is true only when both checks pass, and the getters return 0.0 until a
 * fix is read.
 */
package unnamed;

import java.util.List;

public final class NmeaFix
{
    private boolean valid;
    private String ggaSentence;
    private String fixSentence;
    private boolean hasFix;
    private double latitude;
    private double longitude;

    protected NmeaFix(final List list, final String ggaSentence, final String sentence, final String fixSentence) {
        this.ggaSentence= "";
        this.fixSentence= "";
        this.valid = false;
        this.hasFix = false;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.ggaSentence = ggaSentence;
        this.fixSentence = fixSentence;
        this.parse();
    }

    private void parse() {
        boolean ggaValid = false;
        boolean checksumValid = false;
        checksum: {
            if (this.fixSentence != null && this.fixSentence.length() > 8) {
                int checksum = 0;
                // XOR runs from index 1 to just before the last three characters, skipping the
                // leading character and the '*hh' trailer. The trailer is then compared
                // case-insensitively with the two-digit hex sum.
                for (int i = 1; i < this.fixSentence.length() - 3; ++i) {
                    checksum ^= this.fixSentence.charAt(i);
                }
                if (String.format("%02x", checksum).equalsIgnoreCase(this.fixSentence.substring(this.fixSentence.length() - 2, this.fixSentence.length()))) {
                    checksumValid = true;
                    break checksum;
                }
            }
            checksumValid = false;
        }
        if (checksumValid) {
            final String body = this.fixSentence.substring(0, this.fixSentence.length() - 3);
            int commas = 0;
            for (int j = 0; j < body.length(); ++j) {
                if (body.charAt(j) == ',') {
                    ++commas;
                }
            }
            // A positive split limit keeps trailing empty fields, so fields.length - 3 through - 1
            // always address the last three fields, even when they are blank.
            final String[] fields = body.split(",", commas + 1);
            if (fields.length < 6) {
                return;
            }
            if (!fields[2].equals("") && !fields[fields.length - 3].equals("") && !fields[fields.length - 2].equals("") && !fields[fields.length - 1].equals("")) {
                // A non-numeric third field throws NumberFormatException here, outside the try
                // below, so it escapes the constructor; the same holds for the two Double parses.
                Integer.valueOf(fields[2]);
                this.latitude = Double.valueOf(fields[fields.length - 3]);
                this.longitude = Double.valueOf(fields[fields.length - 2]);
                this.hasFix = true;
            }
        }
        try {
            // a GGA fix counts only with at least 5 satellites and an HDOP of at most 2.7
            if (this.ggaSentence != null && this.ggaSentence.length() >= 0 && this.ggaSentence.contains("GPGGA")) {
                final String[] ggaFields = this.ggaSentence.split(",");
                // Any parse failure or short array lands in the catch, which leaves ggaValid
                // false.
                if (ggaFields.length == 15 && ggaFields[2] != null && ggaFields[2].length() > 0 && ggaFields[4] != null && ggaFields[4].length() > 0 && Integer.parseInt(ggaFields[7]) >= 5 && Double.parseDouble(ggaFields[8]) <= 2.7) {
                    ggaValid = true;
                }
                else {
                    ggaValid = false;
                }
            }
        }
        catch (Exception ex) {}
        this.valid = this.hasFix & ggaValid;
    }

    protected final boolean isValid() {
        return this.valid;
    }

    protected final double getLatitude() {
        return this.latitude;
    }

    protected final double getLongitude() {
        return this.longitude;
    }
}
