/*
 * Rebuilds a zza from a Parcel for the Parcelable machinery. createFromParcel loops while the
 * parcel position is before the end value from the first reader call. Headers with field id 1 fill
 * the first string and id 2 the second, and any other id goes to a separate reader call. A final
 * call takes the end value before the object is built.
 */
package appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zza;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AppSetIdCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // Gives the typed array that Parcelable.Creator requires.
        return new zza[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.H(parcel);
        String firstField = null;
        String secondField = null;
        // Fields are read in whatever order their ids appear. A field that is absent leaves its
        // string null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.z(parcel);
            int fieldId = SafeParcelReader.v(header);
            if (fieldId == 1) {
                firstField = SafeParcelReader.p(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.G(parcel, header);
            } else {
                secondField = SafeParcelReader.p(parcel, header);
            }
        }
        SafeParcelReader.u(parcel, end);
        return new zza(firstField, secondField);
    }
}
