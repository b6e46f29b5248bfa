/*
 * Carries the four values of a data coupon redemption. The device token and carrier are fixed when
 * the object is built. Latitude and longitude can be replaced later through their setters. The
 * field names match the JSON keys that CouponValidationRequest writes for the same values.
 */
package solravo.model;

/**
 * What ValidateActivity sends with a data coupon redemption: the device token, the carrier and the
 * position the redemption is made from.
 */
public class DatosCouponRequestModel {

    private String device_token;
    private String carrier_name;
    private double latitude;
    private double longitude;

    public DatosCouponRequestModel(String device_token, String carrier_name, double latitude, double longitude) {
        this.device_token = device_token;
        this.carrier_name = carrier_name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getDevice_token() {
        return device_token;
    }

    public String getCarrier_name() {
        return carrier_name;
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

    @Override
    public String toString() {
        // Prints every field as name=value pairs, the device token included, for logging.
        return "DatosCouponRequestModel{device_token=" + device_token + ", carrier_name=" + carrier_name
                + ", latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
