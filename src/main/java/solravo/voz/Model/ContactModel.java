package solravo.voz.Model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A phone contact with all its numbers. Parcelable because it is passed to CallDialogActivity as
 * the "contact" extra; the photo and the numbers travel with it.
 */
public class ContactModel implements Parcelable {

    public String id;
    public String name;
    public Bitmap photo;
    // Starts empty: callers add numbers to new instances.
    public ArrayList<MobileNumberModel> mobileNumber = new ArrayList<>();

    public ContactModel() {
    }

    protected ContactModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        photo = in.readParcelable(Bitmap.class.getClassLoader());
        in.readTypedList(mobileNumber, MobileNumberModel.CREATOR);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobileNumber(ArrayList<MobileNumberModel> mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(photo, flags);
        dest.writeTypedList(mobileNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactModel> CREATOR = new Creator<ContactModel>() {
        @Override
        public ContactModel createFromParcel(Parcel in) {
            return new ContactModel(in);
        }

        @Override
        public ContactModel[] newArray(int size) {
            return new ContactModel[size];
        }
    };
}
