/*
 * Carries one selected-item index through Android view state saving. The owning view wraps its
 * parent state with the Parcelable constructor and sets the index, the framework calls
 * writeToParcel, and CREATOR rebuilds the object through the Parcel constructor.
 */
package com.ai.a4xstandarddesign.segmented;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class SelectedItemState extends View.BaseSavedState {
    /**
     * Stays 0 when the object is built from a parent state, until setSelectedItem is called.
     */
    private int selectedItem;

    SelectedItemState(Parcelable superState) {
        super(superState);
    }

    SelectedItemState(Parcel in) {
        super(in);
        // Must read in the same order writeToParcel writes: the parent state first, then this int.
        selectedItem = in.readInt();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(selectedItem);
    }

    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator<SelectedItemState>() {
                @Override
                public SelectedItemState createFromParcel(Parcel in) {
                    return new SelectedItemState(in);
                }

                @Override
                public SelectedItemState[] newArray(int size) {
                    return new SelectedItemState[size];
                }
            };
}
