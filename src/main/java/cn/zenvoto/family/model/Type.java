/*
 * Holds an animation category id and name, parcelled as a long and then a String. Equality and
 * hash code use only typeId, so typeName plays no part in matching.
 */
package cn.zenvoto.family.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 动画分类实体类
 */
public class Type implements Parcelable {
    private long typeId;// 分类ID
    private String typeName;// 分类名称

    public Type() {
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Two types are equal when their typeId matches, so lists from separate responses can be
     * compared with contains and remove.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain Type.
        if (o == null || getClass() != o.getClass())
            return false;
        return typeId == ((Type) o).typeId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does. For example, typeId 5 gives
        // 5, and 4294967297 (high word 1, low word 1) gives 0.
        return (int) (typeId ^ (typeId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.typeId);
        dest.writeString(this.typeName);
    }

    /**
     * Reads in the same order writeToParcel wrote: the long first, then the name.
     */
    protected Type(Parcel in) {
        this.typeId = in.readLong();
        this.typeName = in.readString();
    }

    public static final Parcelable.Creator<Type> CREATOR = new Parcelable.Creator<Type>() {
        @Override
        public Type createFromParcel(Parcel source) {
            return new Type(source);
        }

        @Override
        public Type[] newArray(int size) {
            return new Type[size];
        }
    };
}
