/*
 * Rebuilds a zzc from a Parcel for the Parcelable machinery. createFromParcel loops while the
 * parcel position is before the end value from the first reader call. A header with field id 1
 * fills the string and id 2 the int, and any other id goes to a separate reader call. A final call
 * takes the end value before the object is built.
 */
package appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AppSetScopeCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new zzc[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.H(parcel);
        String stringField = null;
        int intField = 0;
        // Fields may appear in any order. A missing string stays null and a missing int stays 0.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.z(parcel);
            int fieldId = SafeParcelReader.v(header);
            if (fieldId == 1) {
                stringField = SafeParcelReader.p(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.G(parcel, header);
            } else {
                intField = SafeParcelReader.B(parcel, header);
            }
        }
        SafeParcelReader.u(parcel, end);
        return new zzc(stringField, intField);
    }
}
