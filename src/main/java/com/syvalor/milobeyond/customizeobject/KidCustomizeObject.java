/*
 * Holds one avatar choice as plain state: an id, a name, a local Drawable for its row and a
 * selected flag that list code reads and sets. It has no behaviour of its own.
 */
package com.syvalor.milobeyond.customizeobject;

import android.graphics.drawable.Drawable;

/**
 * One choice in the avatar lists (a face or a hair style): its id, its name, the picture shown in
 * the row and whether it is the selected one.
 */
public class KidCustomizeObject {
    private String idObject;
    private String nameObject;
    private Drawable localDrawable;
    /**
     * A new object starts unselected. Making one choice the only selected one is left to whoever
     * calls setSelected.
     */
    private boolean selected = false;

    public String getIdObject() {
        return idObject;
    }

    public void setIdObject(String idObject) {
        this.idObject = idObject;
    }

    public void setNameObject(String nameObject) {
        this.nameObject = nameObject;
    }

    public Drawable getLocalDrawable() {
        return localDrawable;
    }

    public void setLocalDrawable(Drawable localDrawable) {
        this.localDrawable = localDrawable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
