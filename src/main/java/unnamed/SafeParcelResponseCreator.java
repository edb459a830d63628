/*
 * Rebuilds a SafeParcelResponse from a parcel in the safe-parcel format by reading field headers
 * up to the object's end position. It keeps field 1 as the version code, field 2 as a nested
 * parcel and field 3 as the field data, and skips any other id. Fields that are absent keep their
 * defaults of 0 or null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.response.SafeParcelResponse;
import com.google.android.gms.common.server.response.zan;

public final class SafeParcelResponseCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    int j = SafeParcelReader.validateObjectHeader(parcel);
    Parcel responseParcel = null;
    zan fieldData = null;
    int versionCode = 0;
    while (parcel.dataPosition() < j) {
      int k = SafeParcelReader.readHeader(parcel);
      int i = SafeParcelReader.getFieldId(k);
      if (i != 1) {
        if (i != 2) {
          if (i != 3) {
            SafeParcelReader.skipUnknownField(parcel, k);
          } else {
            fieldData =
                SafeParcelReader.createParcelable(
                    parcel, k, com.google.android.gms.common.server.response.zan.CREATOR);
          }
        } else {
          responseParcel = SafeParcelReader.createParcel(parcel, k);
        }
      } else {
        versionCode = SafeParcelReader.readInt(parcel, k);
      }
    }
    // Throws if reading stopped anywhere but the recorded end, which rejects an object whose field
    // sizes do not line up.
    SafeParcelReader.ensureAtEnd(parcel, j);
    return new SafeParcelResponse(
        versionCode,
        responseParcel,
        fieldData
    );
  }

  @Override
  public final Object[] newArray(int size) {
    return new SafeParcelResponse[size];
  }
}
