/*
 * Rebuilds a Feature from a parcel in the safe-parcel layout. The object header gives the end
 * position, then tagged fields are read one at a time until that position is reached. The three
 * collected values then go to the Feature constructor, and newArray supplies typed arrays for the
 * raw Creator interface.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.SafeParcelReader;

import com.google.android.gms.common.Feature;

public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // These defaults stay when a field is absent: a null name, version 0 and versionCode -1.
        String name = null;
        int version = 0;
        long versionCode = -1L;
        int end = SafeParcelReader.validateObjectHeader(in);
        while (in.dataPosition() < end) {
            int tag = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(tag)) {
                case 1:
                    name = SafeParcelReader.createString(in, tag);
                    break;
                case 2:
                    version = SafeParcelReader.readInt(in, tag);
                    break;
                case 3:
                    versionCode = SafeParcelReader.readLong(in, tag);
                    break;
                default:
                    // Field ids other than 1 to 3 are skipped, so a parcel that carries extra
                    // fields still decodes.
                    SafeParcelReader.skipUnknownField(in, tag);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new Feature(name, version, versionCode);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Feature[size];
    }
}
