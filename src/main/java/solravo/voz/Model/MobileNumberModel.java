/*
 * Holds one number and its label, fixed once constructed, and writes and reads both through a
 * Parcel in the same order, number then type. That shared order is what lets ContactModel carry a
 * whole list of these with writeTypedList and readTypedList.
 */
package solravo.voz.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phone number of a contact with its type label ("Movil", "Casa", ...). Parcelable because it
 * travels inside ContactModel as the "contact" extra.
 */
public class MobileNumberModel implements Parcelable {

    private String number;
    private String type;

    public MobileNumberModel(String number, String type) {
        this.number = number;
        this.type = type;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; swapping either side would
     * put the label into number and the number into type.
     */
    protected MobileNumberModel(Parcel in) {
        number = in.readString();
        type = in.readString();
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MobileNumberModel> CREATOR = new Creator<MobileNumberModel>() {
        @Override
        public MobileNumberModel createFromParcel(Parcel in) {
            return new MobileNumberModel(in);
        }

        @Override
        public MobileNumberModel[] newArray(int size) {
            return new MobileNumberModel[size];
        }
    };
}
