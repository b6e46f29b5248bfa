/*
 * Holds the campaign section as thirteen values, all passed to the constructor and read back only
 * through getters. Changing a value therefore means building a new Campaign. Each date is kept as
 * plain text in two forms, startDate with startDateEs and endDate with endDateEs, and no date is
 * parsed or checked here.
 */
package solravo.model.RedeemedCouponModel;

/**
 * The reply's "campaign" section. Colours are kept as the server's strings (for Color.parseColor).
 */
public class Campaign {

    private int id;
    private String name;
    private String startDate;
    private String endDate;
    private String startDateEs;
    private String endDateEs;
    /**
     * A long, unlike the int mbMax of each application.
     */
    private long mbMaximum;
    private String mediaType;
    private String mediaURL;
    private String backgroundColor;
    private String textColor;
    private String accentuationColor;
    private String termsConditions;

    /**
     * Many of the parameters are consecutive Strings, so swapping two of them compiles silently.
     * Examples are startDate and startDateEs, or the three colours, so callers must keep this
     * exact order.
     */
    public Campaign(int id, String name, String startDate, String endDate, String startDateEs,
                    String endDateEs, long mbMaximum, String mediaType, String mediaURL,
                    String backgroundColor, String textColor, String accentuationColor,
                    String termsConditions) {
        this.id = id;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startDateEs = startDateEs;
        this.endDateEs = endDateEs;
        this.mbMaximum = mbMaximum;
        this.mediaType = mediaType;
        this.mediaURL = mediaURL;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.accentuationColor = accentuationColor;
        this.termsConditions = termsConditions;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDateEs() {
        return startDateEs;
    }

    public String getEndDateEs() {
        return endDateEs;
    }

    public long getMbMaximum() {
        return mbMaximum;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    /**
     * Returns the backgroundColor field under this method name.
     */
    public String getBackgrounColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getAccentuationColor() {
        return accentuationColor;
    }

    public String getTermsConditions() {
        return termsConditions;
    }
}
